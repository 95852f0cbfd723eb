/*
 * Drives several screens end to end through ApiServer. Each test sets replies per call name, fills
 * in views, clicks, waits with ApiServer.until and then checks the form fields the app sent. setUp
 * stores uid "7" and token "tk7" in PreferenceUtils, which the feedback test expects to find in
 * its signed form. type() sets EditText text directly, so any TextWatcher on a field runs on every
 * call.
 */
package com.telveria.creditcard.api;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.telveria.creditcard.ApiServer;
import com.telveria.creditcard.R;
import com.telveria.creditcard.util.PreferenceUtils;
import com.telveria.creditcard.view.AuthResultActivity;
import com.telveria.creditcard.view.bank.BindBankActivity;
import com.telveria.creditcard.view.mgr.BaseInfoActivity;
import com.telveria.creditcard.view.mgr.EditBillsActivity;
import com.telveria.creditcard.view.mgr.RepayRecordActivity;
import com.telveria.creditcard.view.my.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The card screens, the repay records, feedback and the identity state, each through RetrofitHelper. */
@RunWith(RobolectricTestRunner.class)
public class CardsApiTest {
    /**
     * A bank lookup reply; its bankCode later appears in the bindBank and bindCreditCard forms.
     */
    static final String ICBC = ApiServer.ok("{\"bankName\":\"工商银行\",\"bankCode\":\"ICBC\"}");

    @Before
    public void setUp() {
        ApiServer.reset();
        // commit() writes the session synchronously, before any activity reads it.
        PreferenceUtils.preferences.edit().putString("uid", "7").putString("token", "tk7").commit();
    }

    /**
     * Casts the found view to EditText, so it only works on ids of EditText fields.
     */
    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void bindBankCardInTwoSteps() {
        // Replies for the lookup and for both steps are set before the screen starts, since
        // requests can begin as soon as text is typed.
        ApiServer.answer("querySysBankByAccount", ICBC);
        ApiServer.answer("bindBank", ApiServer.ok("\"T9\""));
        ApiServer.answer("bindBankCard", ApiServer.ok("null"));
        BindBankActivity activity = Robolectric.setupActivity(BindBankActivity.class);
        type(activity, R.id.et_name, "张三");
        type(activity, R.id.et_id, "110101199001011234");
        type(activity, R.id.et_bank_card_id, "6222 0212"); // eight digits look the bank up
        // Waits for the lookup reply to fill in the bank name.
        ApiServer.until(() -> "工商银行".contentEquals(((TextView) activity.findViewById(R.id.tv_bank_name)).getText()));
        // The full number replaces the eight-digit prefix; the form sent later holds this number
        // without spaces.
        type(activity, R.id.et_bank_card_id, "6222021234567890123");
        type(activity, R.id.et_phone, "13812345678");
        activity.findViewById(R.id.tv_get_captcha).performClick();
        // Waits until the captcha button disables, then reads the first step's form.
        ApiServer.until(() -> !activity.findViewById(R.id.tv_get_captcha).isEnabled());
        Map<String, String> first = ApiServer.sent("bindBank");
        // The fields are joined into one string so a single failure shows all of them at once.
        assertEquals("110101199001011234 6222021234567890123 13812345678 ICBC",
                first.get("idCard") + " " + first.get("cardNo") + " " + first.get("phone") + " " + first.get("bankCode"));

        type(activity, R.id.et_captcha, "246810");
        activity.findViewById(R.id.btn_submit).performClick();
        ApiServer.until(activity::isFinishing);
        Map<String, String> second = ApiServer.sent("bindBankCard");
        // tradeNo "T9" is the data of the bindBank reply, sent back with the typed captcha in the
        // second step.
        assertEquals("T9 246810 6222021234567890123 13812345678", second.get("tradeNo") + " " + second.get("captcha") + " "
                + second.get("cardNo") + " " + second.get("phone"));
    }

    @Test
    public void addCreditCard() {
        ApiServer.answer("querySysBankByAccount", ICBC);
        ApiServer.answer("bindCreditCard", ApiServer.ok("null"));
        EditBillsActivity activity = Robolectric.setupActivity(EditBillsActivity.class);
        type(activity, R.id.et_name, "张三");
        type(activity, R.id.et_bank_number, "6222 0212");
        ApiServer.until(() -> "工商银行".contentEquals(((TextView) activity.findViewById(R.id.tv_bank_name)).getText()));
        type(activity, R.id.et_bank_number, "6222021234567890");
        type(activity, R.id.et_card_id, "110101199001011234");
        type(activity, R.id.et_repay_number, "3000");
        // These views are set directly instead of through pickers: bill month 6, bill day 5, repay
        // month 6, repay day 25.
        for (int id : new int[]{R.id.tv_bill_month, R.id.tv_bill_day, R.id.tv_repay_month, R.id.tv_repay_day}) {
            ((TextView) activity.findViewById(id)).setText(id == R.id.tv_bill_day ? "5" : id == R.id.tv_repay_day ? "25" : "6");
        }
        activity.findViewById(R.id.btn_submit).performClick();
        ApiServer.until(activity::isFinishing);
        Map<String, String> form = ApiServer.sent("bindCreditCard");
        // The final "1" for type is never entered by the test, so the screen adds it itself.
        assertEquals("张三 6222021234567890 110101199001011234 ICBC 3000 6 5 6 25 1", String.join(" ", form.get("name"), form.get("cardNo"),
                form.get("idCard"), form.get("bankCode"), form.get("amount"), form.get("billMonth"), form.get("billDay"), form.get("repayMonth"),
                form.get("repayDay"), form.get("type")));
    }

    @Test
    public void repayRecordsOfBothTabs() {
        String record = "{\"amount\":\"100.00\",\"payTime\":\"2024-06-01\",\"recBankName\":\"招商银行\",\"recBankAccount\":\"1234\","
                + "\"userName\":\"张三\",\"state\":\"1\",\"repayInfo\":\"借款\",\"bankUrl\":\"\",\"logoUrl\":\"\"}";
        // The first tab's list has two records and the second tab's list has one, so the item
        // count shows which list is bound.
        ApiServer.answer("getCreditList", ApiServer.ok("{\"list\":[" + record + "," + record + "]}"));
        ApiServer.answer("getHLMList", ApiServer.ok("{\"list\":[" + record + "]}"));
        RepayRecordActivity activity = Robolectric.setupActivity(RepayRecordActivity.class);
        RecyclerView list = activity.findViewById(R.id.rv_record);
        ApiServer.until(() -> list.getAdapter().getItemCount() == 2);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // Selecting the second tab must swap in getHlmAdapter and load its single record.
        ApiServer.until(() -> list.getAdapter() == activity.getHlmAdapter() && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void feedbackIsSentSignedWithTheSession() {
        PreferenceUtils.preferences.edit().putString("channel", "yyb").putString("latitude", "30.25")
                .putString("longitude", "120.16").putString("address", "西湖区").commit();
        // The first click gets the "500" envelope and the second gets ok; answer() repeats the
        // last one for any later calls.
        ApiServer.answer("feedback", ApiServer.reply("500", "稍后再试", "null"), ApiServer.ok("null"));
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        type(activity, R.id.et_opinion, "还款 提醒很好用");
        activity.findViewById(R.id.btn_submit).performClick();
        // The form has been recorded and the dialog is hidden, so the first reply has been
        // handled.
        ApiServer.until(() -> ApiServer.sent("feedback") != null && !activity.getDialog().isShowing());
        assertFalse(activity.isFinishing()); // any other code keeps the screen
        activity.findViewById(R.id.btn_submit).performClick();
        // The second click receives the ok envelope, and the screen finishes.
        ApiServer.until(activity::isFinishing);
        Map<String, String> form = ApiServer.sent("feedback");
        assertEquals("还款 提醒很好用", form.get("content"));
        // Checks the form's signature against the uid and token stored in setUp.
        LoginApiTest.assertSigned(form, "7", "tk7");
    }

    @Test
    public void authStateLeadsToItsStep() {
        // A baseInfoState task in state "0" should lead the submit button to BaseInfoActivity.
        ApiServer.answer("getAuthState", ApiServer.ok("{\"authIcon\":\"\",\"taskName\":\"baseInfoState\",\"state\":\"0\","
                + "\"stateDesc\":\"请填写基本信息\",\"leftStep\":\"3\"}"));
        AuthResultActivity activity = Robolectric.setupActivity(AuthResultActivity.class);
        ApiServer.until(() -> "请填写基本信息".contentEquals(((TextView) activity.findViewById(R.id.tv_state_desc)).getText()));
        // The click comes only after stateDesc is shown, so it acts on the loaded state.
        activity.findViewById(R.id.btn_submit).performClick();
        ApiServer.until(activity::isFinishing);
        assertEquals(BaseInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
