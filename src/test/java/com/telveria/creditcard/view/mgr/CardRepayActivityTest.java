/*
 * Robolectric tests of CardRepayActivity and the dialogs it opens, each run against answers staged
 * on the test ApiServer. A test starts the activity from an intent that describes one bill. It
 * waits until the expected dialog is the latest one showing, then types or clicks in that dialog.
 * Last, it checks the screen the activity starts next and the form fields recorded for each call.
 * Shared helpers build the bank-list JSON, wait for dialogs and started screens, and find text
 * fields inside dialogs whose input ids the test does not name.
 */
package com.telveria.creditcard.view.mgr;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telveria.creditcard.ApiServer;
import com.telveria.creditcard.R;
import com.telveria.creditcard.dialog.DialogCreditPay;
import com.telveria.creditcard.dialog.DialogHLMCaptcha;
import com.telveria.creditcard.dialog.DialogHuanlemaPay;
import com.telveria.creditcard.dialog.DialogVerify;
import com.telveria.creditcard.util.PreferenceUtils;
import com.telveria.creditcard.view.bank.BindBankActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The repay screen: card and loan bills paid with the SMS code, the image check, no debit card, the loan's identity steps. */
@RunWith(RobolectricTestRunner.class)
public class CardRepayActivityTest {
    /**
     * Fills in bankName, type, repayBankCardId and bankAccount, in that order. debit() uses type
     * "0", and the loan entry in the last test uses type "1".
     */
    static final String BANK = "{\"bankName\":\"%s\",\"bankLogo\":\"\",\"type\":\"%s\",\"repayBankCardId\":\"%s\",\"bankAccount\":\"%s\"}";
    static final String RESULT = "{\"bankName\":\"CMB\",\"bankAccount\":\"**** 1234\",\"realName\":\"Zhang\",\"message\":\"%s\","
            + "\"payTime\":\"2024-05-01 10:00:00\",\"payBankName\":\"ICBC\",\"payBankAccount\":\"**** 5678\",\"money\":\"%s\","
            + "\"toBankName\":\"CMB\",\"toBankAccount\":\"**** 1234\",\"toRealName\":\"Zhang\"}";

    @Before
    public void setUp() {
        ApiServer.reset();
        PreferenceUtils.preferences.edit().putString("uid", "42").commit();
    }

    /**
     * Every test bill is "b1" for "1234.00" on CMB card 1234. Only flag changes: "card" for a card
     * bill, "huanlema" for a loan bill. setup() runs the lifecycle up to resume.
     */
    static CardRepayActivity start(String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardRepayActivity.class).putExtra("flag", flag)
                .putExtra("billId", "b1").putExtra("repayNumber", "1234.00").putExtra("repayDay", "05-20")
                .putExtra("bankName", "CMB").putExtra("cardNumber", "1234").putExtra("userName", "Zhang").putExtra("bankLogo", "");
        return Robolectric.buildActivity(CardRepayActivity.class, intent).setup().get();
    }

    /** Starts a card bill and taps repay, the server offering these cards. */
    static CardRepayActivity cardPay(String... banks) {
        // With no arguments, the list is empty ("bankList":[]), which is the no-debit-card case.
        ApiServer.answer("getRepayCardInfo", ApiServer.ok("{\"bankList\":[" + String.join(",", banks) + "]}"));
        CardRepayActivity a = start("card");
        a.findViewById(R.id.btn_repay).performClick();
        return a;
    }

    static String debit() {
        // The values ICBC, "d7" and "**** 5678" come back in the assertions: as "ICBC **** 5678"
        // in the pay dialog, as repayBankCardId "d7" and as payInfo "ICBC(**** 5678)".
        return String.format(BANK, "ICBC", "0", "d7", "**** 5678");
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T dialog(Class<T> type) {
        // The wait needs both the type and isShowing, so a dialog of that type that was already
        // dismissed does not count. The unchecked cast below rests on this type check.
        ApiServer.until(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    static String text(Object screen, int id) {
        // A screen that is neither a Dialog nor a CardRepayActivity fails with ClassCastException,
        // and so does an id that is not a TextView.
        View v = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((CardRepayActivity) screen).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null if there is none.
     * Example: for a decor view whose only text field sits two ViewGroups down, the loop recurses
     * into each child in order until that field is returned.
     */
    static EditText input(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = input(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Waits for the screen the activity opens and returns its intent. */
    static Intent next(CardRepayActivity a) {
        ApiServer.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Consumes the intent, so each call returns the next started screen only once.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void cardBillIsPaidFromTheDebitCardWithTheSmsCode() {
        ApiServer.answer("getRepayCaptcha", ApiServer.ok("null"));
        ApiServer.answer("repayCard", ApiServer.reply("400", "wrong code", "null"), ApiServer.ok(String.format(RESULT, "debit", "1234.00")));
        CardRepayActivity a = cardPay(debit());
        assertEquals("1234.00", text(a, R.id.tv_repay_number));
        assertEquals("CMB", text(a, R.id.tv_bank_name));
        DialogCreditPay pay = dialog(DialogCreditPay.class);
        assertEquals("b1", ApiServer.sent("getRepayCardInfo").get("billId"));
        assertEquals("ICBC **** 5678", text(pay, R.id.tv_card_info));
        pay.findViewById(R.id.tv_pay).performClick();
        DialogHLMCaptcha code = dialog(DialogHLMCaptcha.class);
        // The first SMS code request for a payment carries an empty imageCode.
        assertEquals("", ApiServer.sent("getRepayCaptcha").get("imageCode"));

        // A refused payment shows the server's message and stays.
        input(code.getWindow().getDecorView()).setText("111111");
        ApiServer.until(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertFalse(a.isFinishing());

        input(code.getWindow().getDecorView()).setText("123456");
        Intent result = next(a);
        assertEquals(RepayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("debit", result.getStringExtra("type"));
        // repayInfo is built as toBankName(toBankAccount) toRealName, and payInfo as
        // payBankName(payBankAccount), from the RESULT answer.
        assertEquals("CMB(**** 1234) Zhang", result.getStringExtra("repayInfo"));
        assertEquals("ICBC(**** 5678)", result.getStringExtra("payInfo"));
        assertEquals("1234.00", result.getStringExtra("money"));
        assertEquals("2024-05-01 10:00:00", result.getStringExtra("payTime"));
        assertEquals("d7", ApiServer.sent("repayCard").get("repayBankCardId"));
        assertEquals("123456", ApiServer.sent("repayCard").get("captcha"));
        assertTrue(a.isFinishing());
    }

    static String hlm(String day, String total) {
        // borrowDayGrads "7,14" lists the terms the dialog offers; loanDay and totalMoney vary
        // between the two staged quotes.
        return ApiServer.ok("{\"serviceFee\":\"10.00\",\"amount\":\"1000.00\",\"interest\":\"1.00\",\"borrowRate\":\"0.05%\","
                + "\"loanDay\":\"" + day + "\",\"totalMoney\":\"" + total + "\",\"borrowDayGrads\":\"7,14\"}");
    }

    @Test
    public void loanBillIsPaidForThePickedTerm() {
        // The first quote (14 days, 1017.00) fills the dialog when it opens. The second (7 days,
        // 1013.50) answers the reload after a term is picked.
        ApiServer.answer("getRepayHLMInfo", hlm("14", "1017.00"), hlm("7", "1013.50"));
        ApiServer.answer("getRepayCaptcha", ApiServer.ok("null"));
        ApiServer.answer("repayHLM", ApiServer.ok(String.format(RESULT, "loan", "1013.50")));
        CardRepayActivity a = start("huanlema");
        a.findViewById(R.id.btn_repay).performClick();
        DialogHuanlemaPay pay = dialog(DialogHuanlemaPay.class);
        assertEquals("1017.00", text(pay, R.id.tv_total_money));

        // Picking the 7-day term reloads the dialog's figures.
        pay.findViewById(R.id.tv_loan_day).performClick();
        ApiServer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 0 is the first term in "7,14", which is 7. The reload must then send loanDay "7"
        // and show 1013.50.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ApiServer.until(() -> "1013.50".equals(text(pay, R.id.tv_total_money)));
        assertEquals("7", ApiServer.sent("getRepayHLMInfo").get("loanDay"));
        assertEquals("7", text(pay, R.id.tv_loan_day));

        pay.findViewById(R.id.tv_pay).performClick();
        DialogHLMCaptcha code = dialog(DialogHLMCaptcha.class);
        input(code.getWindow().getDecorView()).setText("654321");
        assertEquals(RepayResultActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("b1", ApiServer.sent("repayHLM").get("billId"));
        assertEquals("7", ApiServer.sent("repayHLM").get("loanDay"));
        assertEquals("654321", ApiServer.sent("repayHLM").get("captcha"));
    }

    @Test
    public void codeAskedAgainNeedsTheImageCheck() {
        // The first code request gets "301", which opens the image check. The repeated request,
        // which now carries the typed image code, gets the success.
        ApiServer.answer("getRepayCaptcha", ApiServer.reply("301", "image code", "null"), ApiServer.ok("null"));
        ApiServer.answer("getCaptchaImage", ApiServer.ok("\"iVBORw0KGgo=\""));
        cardPay(debit());
        dialog(DialogCreditPay.class).findViewById(R.id.tv_pay).performClick();
        DialogVerify verify = dialog(DialogVerify.class);
        ((EditText) verify.findViewById(R.id.et_verify)).setText("AB12");
        verify.findViewById(R.id.btn_sure).performClick();
        dialog(DialogHLMCaptcha.class);
        assertEquals("AB12", ApiServer.sent("getRepayCaptcha").get("imageCode"));
        // After the image code is accepted, the verify dialog must be dismissed, not just covered
        // by the code dialog.
        assertFalse(verify.isShowing());
    }

    @Test
    public void refreshedImageCheckShowsTheNewImage() {
        // Only the "301" is staged, so the code dialog is never reached. The two image answers are
        // given in order: one for opening the check, one for the refresh.
        ApiServer.answer("getRepayCaptcha", ApiServer.reply("301", "image code", "null"));
        ApiServer.answer("getCaptchaImage", ApiServer.ok("\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC\""),
                ApiServer.ok("\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC\""));
        cardPay(debit());
        dialog(DialogCreditPay.class).findViewById(R.id.tv_pay).performClick();
        ImageView image = dialog(DialogVerify.class).findViewById(R.id.img_verify);
        Bitmap first = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertNotNull(first);
        image.performClick();
        // Compares Bitmap instances, not pixels: the test expects a tap on the image to put a
        // newly decoded bitmap on the view.
        ApiServer.until(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != first);
        // sent() with no name returns every recorded form, and each form's "_call" names its call.
        // Exactly two getCaptchaImage calls means one on opening and one per tap.
        assertEquals(2, ApiServer.sent().stream().filter(f -> "getCaptchaImage".equals(f.get("_call"))).count());
    }

    @Test
    public void withoutDebitCardOffersToAddOne() {
        // With an empty card list, the pay dialog shows the add-card link, and tapping pay opens
        // BindBankActivity instead of asking for a code.
        CardRepayActivity a = cardPay();
        DialogCreditPay pay = dialog(DialogCreditPay.class);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_add_card).getVisibility());
        pay.findViewById(R.id.tv_pay).performClick();
        assertEquals(BindBankActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void systemLoanRunsTheCarrierAndAlipayStepsThenPays() {
        // The first repaySysLoan gets "302", which starts the carrier and alipay steps. The
        // repeated call after those steps gets the success.
        ApiServer.answer("repaySysLoan", ApiServer.reply("302", "identity first", "null"), ApiServer.ok(String.format(RESULT, "loan", "1234.00")));
        CardRepayActivity a = cardPay(debit(), String.format(BANK, "HLM", "1", "", "limit"));
        ApiServer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 1 in the card chooser is the second bank in the list, the type "1" loan entry with
        // an empty card id.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        dialog(DialogCreditPay.class).findViewById(R.id.tv_pay).performClick();
        // The carrier task's callback waits 3 s before the alipay task; then the repayment is sent again.
        assertEquals(RepayResultActivity.class.getName(), next(a).getComponent().getClassName());
        // Exactly two repaySysLoan calls: the refused one and the one sent again after the
        // identity steps, with no extra retries.
        assertEquals(2, ApiServer.sent().stream().filter(f -> "repaySysLoan".equals(f.get("_call"))).count());
    }
}
