/*
 * Drives MainActivity under Robolectric against ApiServer's canned replies and checks what the
 * activity shows and stores. Each test registers a reply per named call with ApiServer.answer
 * before the activity is set up. It then waits with ApiServer.until for a state the replies
 * produce. setUp clears ApiServer and stores a session in PreferenceUtils.preferences, so requests
 * go out as a logged-in user and the logout test can check that the token is sent and then
 * cleared. BILL and INDEX are shared home-page payloads, menu builds a getMenu reply and label
 * reads a menu button's caption.
 */
package com.telveria.creditcard.api;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telveria.creditcard.ApiServer;
import com.telveria.creditcard.R;
import com.telveria.creditcard.dialog.DialogVersion;
import com.telveria.creditcard.util.PreferenceUtils;
import com.telveria.creditcard.view.LoginActivity;
import com.telveria.creditcard.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's calls: the menu, the version check, the home page's bills, the my page and logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeApiTest {
    /**
     * One bill as the home list renders it: the row check below expects bankName, a dash, userName
     * and cardNumber run together, and newBalance as the amount.
     */
    static final String BILL = "{\"billId\":\"11\",\"bankName\":\"招商银行\",\"userName\":\"张三\",\"cardNumber\":\"1234\","
            + "\"newBalance\":\"3000.00\",\"label\":\"本期账单\",\"dayCount\":\"5\",\"dayInfo\":\"天后到期\",\"day\":\"06-28\","
            + "\"billStatus\":\"1\",\"type\":\"1\",\"bindStatus\":\"0\",\"bankUrl\":\"\",\"logoUrl\":\"\"}";
    /**
     * loadIndex payload with isLogin "1" and exactly one entry in billList, so the list ends up
     * with three items: a header, the bill and a footer.
     */
    static final String INDEX = "{\"isLogin\":\"1\",\"billList\":[" + BILL + "],\"billInfoList\":[],\"creditList\":[],"
            + "\"day7RepayInfo\":{\"day7RepayCount\":\"1\",\"day7RepayAmount\":\"3000.00\"},\"hiMessage\":\"hi\","
            + "\"maxBorrowLimit\":\"50,000\",\"isBorrowed\":\"0\",\"overDueH5Url\":\"\"}";

    @Before
    public void setUp() {
        // Clears what earlier tests registered so each test sees only its own replies.
        ApiServer.reset();
        // commit writes synchronously, so uid 7 and token tk7 are stored before the activity
        // starts; myPageThenLogout expects tk7 in the logout form.
        PreferenceUtils.preferences.edit().putString("uid", "7").putString("token", "tk7").commit();
    }

    /**
     * Builds a getMenu reply with one entry per link, each titled "T-" plus its link. The
     * separator check relies on the prefix length: the opening {"buttonGroup":[ is 16 characters,
     * so the first entry gets no comma and each later one does, because by then the builder is
     * longer than 16.
     */
    static String menu(String... links) {
        StringBuilder json = new StringBuilder("{\"buttonGroup\":[");
        for (String link : links) json.append(json.length() > 16 ? "," : "")
                .append("{\"icon\":\"\",\"sign\":\"\",\"id\":\"\",\"linkurl\":\"").append(link).append("\",\"title\":\"T-").append(link).append("\"}");
        return ApiServer.ok(json + "]}");
    }

    /**
     * Reads a button's caption from its second child, which the tests take to be a TextView; a
     * different child order would make the cast fail.
     */
    static String label(View button) {
        return ((TextView) ((ViewGroup) button).getChildAt(1)).getText().toString();
    }

    @Test
    public void menuVersionAndHomeBills() {
        // Entries map by position: the second titles the find button, the third the my button, and
        // a fourth makes the financing button visible.
        ApiServer.answer("getMenu", menu("mgr", "act", "my", "http://127.0.0.1/x.html"));
        // content "a;b" is expected back as "a\nb", so the dialog turns each ';' into a line
        // break.
        ApiServer.answer("newVersion", ApiServer.ok("{\"updateUrl\":\"\",\"content\":\"a;b\",\"platform\":\"android\","
                + "\"type\":\"0\",\"fileSize\":\"1M\",\"appVersion\":\"1.0.2\",\"show\":\"1\",\"remark\":\"\"}"));
        ApiServer.answer("loadIndex", ApiServer.ok(INDEX));
        // setupActivity runs the activity through create, start and resume, so its first requests
        // go out here with the replies already registered.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A frame is drawn before the bills arrive.
        View root = activity.getWindow().getDecorView();
        // Exact 1080x1920 specs give the whole window a size and a first layout before the bills
        // arrive, which the footer check at the end depends on.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        // Four menu entries: the fourth button shows, each opens the page its link names.
        View financing = activity.findViewById(R.id.crbtn_financing);
        // Waiting for the financing button ensures the menu reply has been applied before any
        // caption is read.
        ApiServer.until(() -> financing.getVisibility() == View.VISIBLE);
        assertEquals("T-act", label(activity.findViewById(R.id.crbtn_find)));
        financing.performClick();
        // The web link on the financing button selects tag 2 and the "act" link on the find button
        // tag 3, so getTag follows each entry's link.
        ApiServer.until(() -> activity.getTag() == 2);
        activity.findViewById(R.id.crbtn_find).performClick();
        ApiServer.until(() -> activity.getTag() == 3);

        // A newer version than the installed 1.0.1 brings up the update dialog.
        Dialog[] version = new Dialog[1];
        // The found dialog goes into a one-element array because a lambda cannot assign a local
        // variable.
        ApiServer.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DialogVersion) version[0] = d;
            return version[0] != null;
        });
        assertEquals("a\nb", ((TextView) version[0].findViewById(R.id.tv_update_content)).getText().toString());

        // The home page lists the bill under the header.
        RecyclerView bills = activity.getMgr().getView().findViewById(R.id.rv_bill);
        // Waiting for three items ensures the loadIndex reply has been applied to the adapter.
        ApiServer.until(() -> bills.getAdapter().getItemCount() == 3);
        // A 4000 px tall layout gives all three items view holders; without a layout
        // findViewHolderForAdapterPosition returns null.
        bills.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        bills.layout(0, 0, 1080, 4000);
        // Position 1 is the bill row, after the header at 0.
        View row = bills.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("招商银行-张三1234", ((TextView) row.findViewById(R.id.tv_bank_info)).getText().toString());
        assertEquals("3000.00", ((TextView) row.findViewById(R.id.tv_bills_number)).getText().toString());
        // The list is first laid out with its bills, so its footer is the one for a non-empty list.
        assertNotNull(bills.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_add_bills));
        // The default false makes a missing login flag fail the check.
        assertTrue(PreferenceUtils.preferences.getBoolean("login", false));
    }

    @Test
    public void threeEntriesHideTheFourthButtonAnd403OpensLogin() {
        // With three entries the third titles the my button and the financing button is expected
        // to stay GONE.
        ApiServer.answer("getMenu", menu("mgr", "act", "my"));
        // A 403 code on the home load is expected to start LoginActivity.
        ApiServer.answer("loadIndex", ApiServer.reply("403", "请先登录", "null"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Waiting for the my button's caption ensures the menu has been applied; without it the
        // GONE check could pass before the menu arrived.
        ApiServer.until(() -> "T-my".equals(label(activity.findViewById(R.id.crbtn_my))));
        assertEquals(View.GONE, activity.findViewById(R.id.crbtn_financing).getVisibility());
        // peekNextStartedActivity leaves the intent recorded, so getNextStartedActivity below can
        // still take it.
        ApiServer.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedHomeLoadShowsTheNetworkErrorWhoseRetryLoadsTheBills() {
        // A reply that breaks off before its envelope, as when the connection drops.
        ApiServer.answer("loadIndex", "");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View page = activity.getMgr().getView();
        // After the failed load the network error view is expected visible and the loading view
        // hidden.
        ApiServer.until(() -> page.findViewById(R.id.net_status).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());

        // The retry must find the INDEX reply registered, so it is set before the click.
        ApiServer.answer("loadIndex", ApiServer.ok(INDEX));
        page.findViewById(R.id.btn_net_status).performClick();
        // The refresh view showing marks a successful reload, after which the error view is
        // expected hidden.
        ApiServer.until(() -> page.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.net_status).getVisibility());
    }

    @Test
    public void myPageThenLogout() {
        // The home page loads at startup, so loadIndex is answered even though this test is about
        // the my page.
        ApiServer.answer("loadIndex", ApiServer.ok(INDEX));
        // Masked phone, greeting and one deposit card; the size check below expects exactly that
        // one card in the my fragment's list.
        ApiServer.answer("myPage", ApiServer.ok("{\"isLogin\":\"1\",\"phone\":\"138****5678\",\"hiMessage\":\"下午好\","
                + "\"depositCardList\":[{\"bankName\":\"工商银行\",\"bankAccount\":\"**** 0123\"}],\"creditBankList\":[]}"));
        ApiServer.answer("logout", ApiServer.ok("null"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.crbtn_my).performClick();
        // The && short-circuits, so getView is read only once the my fragment is added and has a
        // view.
        ApiServer.until(() -> activity.getMy().isAdded() && "138****5678".contentEquals(
                ((TextView) activity.getMy().getView().findViewById(R.id.tv_phone)).getText()));
        assertEquals("下午好", ((TextView) activity.getMy().getView().findViewById(R.id.tv_hi)).getText().toString());
        assertEquals(1, activity.getMy().getDepositCardList().size());

        // Logout asks for confirmation; here the negative button is the one that goes ahead, as
        // the logout request and the finish that follow show.
        activity.getMy().getView().findViewById(R.id.tv_logout).performClick();
        ApiServer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The activity finishing marks the logout reply as handled.
        ApiServer.until(activity::isFinishing);
        assertEquals("tk7", ApiServer.sent("logout").get("token"));
        // The defaults passed (null for the token, true for the flag) make a missing key fail both
        // checks, so each must be written.
        assertEquals("", PreferenceUtils.preferences.getString("token", null));
        assertFalse(PreferenceUtils.preferences.getBoolean("login", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
