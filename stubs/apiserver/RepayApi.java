// Stand-in API server (see ApiServer): the repay screen's calls. A card bill is paid from a bound
// debit card or with a loan (after the carrier and alipay checks); a loan is paid back from
// the first debit card. Payments need the SMS code of getRepayCaptcha (printed on the console).
package apiserver;

import static apiserver.ApiServer.fail;
import static apiserver.ApiServer.map;
import static apiserver.ApiServer.user;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepayApi {
    static final String CODE = "repay";
    static final List<String> TERMS = Arrays.asList("7", "14", "21", "30");
    static final int TERM = 14;
    static final BigDecimal DAY_RATE = new BigDecimal("0.0005"), FEE_RATE = new BigDecimal("0.01");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** What a loan lent and when; the loan's amount is what is due after TERM days. */
    static class Lent {
        BigDecimal principal, fee;
        LocalDate start;
    }

    static final Map<String, Lent> lent = new HashMap<>();

    static void register() {
        // The debit cards (type "0") and, with one bound, the loan (type "1") a card bill can be paid with.
        user("getRepayCardInfo", c -> {
            List<Object> list = new java.util.ArrayList<>();
            for (User.DebitCard d : c.user.debitCards) {
                Map<String, Object> b = CardApi.bankBean(c, CardApi.bank(d.bankCode));
                b.putAll(map("type", "0", "repayBankCardId", d.id, "bankAccount", "**** " + CardApi.last4(d.cardNo)));
                list.add(b);
            }
            if (!list.isEmpty()) {
                String logo = c.img("L", "EC6941", 96, 96);
                list.add(map("bankName", "借款", "bankCode", "HLM", "bankAlias", "HLM", "cardLabel", "", "bankUrl", logo,
                        "bankLogo", logo, "cardName", "", "cardTitle", "", "type", "1", "repayBankCardId", "",
                        "bankAccount", "额度" + CardApi.MAX_LIMIT, "withdrawOneAndDay", ""));
            }
            return map("bankList", list);
        });

        // Like the login code: a second code while one is valid needs the image code first.
        user("getRepayCaptcha", c -> {
            ApiServer.Code sent = c.user.codes.get(CODE);
            if (sent != null && sent.valid()) {
                if (c.get("imageCode").isEmpty()) throw new ApiServer.Fail("301", "请输入图形验证码");
                if (!AccountApi.imageCodeOk(c.user.phone, c.get("imageCode"))) throw new ApiServer.Fail("301", "图形验证码错误");
            }
            c.user.codes.put(CODE, new ApiServer.Code(ApiServer.sms(c.user.phone, "repay"), 5, null));
            c.msg = "验证码已发送";
            return null;
        });

        user("repayCard", c -> {
            User.CreditCard card = payable(c);
            User.DebitCard d = null;
            for (User.DebitCard x : c.user.debitCards) if (x.id.equals(c.get("repayBankCardId"))) d = x;
            if (d == null) throw fail("请选择储蓄卡");
            code(c);
            card.repaid = true;
            String bank = CardApi.bank(d.bankCode).bankName, account = "**** " + CardApi.last4(d.cardNo);
            c.user.creditRecords.add(0, creditRecord(c, card, card.amount, bank, account));
            c.msg = "还款成功";
            return result(c, card, "储蓄卡还款", bank, account, card.amount);
        });

        // Lends the bill's amount for TERM days, paid straight to the card.
        user("repaySysLoan", c -> {
            User.CreditCard card = payable(c);
            String step = c.user.authStep();
            if (step.equals("idState") || step.equals("baseInfoState")) throw fail("请先完成身份认证和基本信息");
            if (!step.equals("html")) throw new ApiServer.Fail("302", "请先完成运营商和支付宝认证");
            Lent l = new Lent();
            l.principal = new BigDecimal(card.amount);
            l.fee = money(l.principal.multiply(FEE_RATE));
            l.start = LocalDate.now();
            User.Loan loan = new User.Loan();
            loan.amount = total(l, TERM).toPlainString();
            loan.due = l.start.plusDays(TERM);
            lent.put(loan.id, l);
            c.user.loans.add(loan);
            card.repaid = true;
            c.user.creditRecords.add(0, creditRecord(c, card, card.amount, "借款", loan.id));
            c.msg = "借款已到账，还款成功";
            return result(c, card, "借款还款", "借款", loan.id, card.amount);
        });

        // A loan's repayment for a term (default: its own).
        user("getRepayHLMInfo", c -> {
            User.Loan loan = loan(c);
            Lent l = lent(loan);
            int days = c.get("loanDay").isEmpty() ? TERM : term(c);
            return map("serviceFee", l.fee.toPlainString(), "amount", l.principal.toPlainString(),
                    "interest", interest(l, days).toPlainString(), "borrowRate", "日利率" + DAY_RATE.movePointRight(2).stripTrailingZeros().toPlainString() + "%",
                    "loanDay", "" + days, "totalMoney", total(l, days).toPlainString(), "borrowDayGrads", String.join(",", TERMS));
        });

        user("repayHLM", c -> {
            User.Loan loan = loan(c);
            int days = term(c);
            if (c.user.debitCards.isEmpty()) throw fail("请先绑定储蓄卡");
            code(c);
            User.DebitCard d = c.user.debitCards.get(0);
            String money = total(lent(loan), days).toPlainString(), bank = CardApi.bank(d.bankCode).bankName;
            String account = "**** " + CardApi.last4(d.cardNo), now = LocalDateTime.now().format(TIME);
            loan.repaid = true;
            Map<String, String> r = record();
            r.putAll(Map.of("amount", money, "userName", d.name, "bankOrHlm", "1", "payTime", now, "payIntoTime", now,
                    "payBankAccount", account, "state", "10", "logoUrl", c.img("L", "EC6941", 96, 96), "payBankName", bank,
                    "repayInfo", "借款（" + loan.id + "）"));
            r.putAll(Map.of("h5Desc", "借款详情", "h5Url", c.html("loan")));
            c.user.loanRecords.add(0, r);
            c.msg = "还款成功";
            return map("bankName", "借款", "bankAccount", loan.id, "realName", d.name, "message", "借款还款",
                    "payTime", now, "payBankName", bank, "payBankAccount", account, "money", money,
                    "toBankName", "借款", "toBankAccount", loan.id, "toRealName", "借款");
        });
    }

    /** The user's unpaid card bill named by billId. */
    static User.CreditCard payable(ApiServer.Call c) {
        User.CreditCard card = c.user.creditCard(c.get("billId"));
        if (card == null) throw fail("账单不存在");
        if (card.repaid || card.amount.isEmpty()) throw fail(card.repaid ? "该账单已还清" : "请先更新账单金额");
        return card;
    }

    static User.Loan loan(ApiServer.Call c) {
        for (User.Loan l : c.user.loans) if (l.id.equals(c.get("billId")) && !l.repaid) return l;
        throw fail("借款不存在或已还清");
    }

    static Lent lent(User.Loan loan) {
        Lent l = lent.get(loan.id);
        if (l != null) return l;
        // a loan not made here: its amount, no fee, from TERM days before its due day
        l = new Lent();
        l.principal = new BigDecimal(loan.amount);
        l.fee = BigDecimal.ZERO.setScale(2);
        l.start = loan.due.minusDays(TERM);
        return l;
    }

    static int term(ApiServer.Call c) {
        if (!TERMS.contains(c.get("loanDay"))) throw fail("请选择期数");
        return Integer.parseInt(c.get("loanDay"));
    }

    /** Uses the payment code: "400" when it is wrong or expired. */
    static void code(ApiServer.Call c) {
        ApiServer.Code sent = c.user.codes.get(CODE);
        if (sent == null || !sent.matches(c.get("captcha"))) throw fail("验证码错误或已过期");
        c.user.codes.remove(CODE);
    }

    static BigDecimal money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    static BigDecimal interest(Lent l, int days) {
        return money(l.principal.multiply(DAY_RATE).multiply(BigDecimal.valueOf(days)));
    }

    static BigDecimal total(Lent l, int days) {
        return money(l.principal.add(interest(l, days)).add(l.fee));
    }

    /** A RepayListDetail with every field empty. */
    static Map<String, String> record() {
        Map<String, String> r = new HashMap<>();
        for (String f : ("amount recBankAccount recBankName userName bankOrHlm payTime errorMsg payIntoTime payBankAccount state "
                + "logoUrl bankUrl payBankName h5Desc h5Url repayInfo").split(" ")) r.put(f, "");
        return r;
    }

    static Map<String, String> creditRecord(ApiServer.Call c, User.CreditCard card, String money, String payBank, String payAccount) {
        CardApi.Bank b = CardApi.bank(card.bankCode);
        String now = LocalDateTime.now().format(TIME);
        Map<String, String> r = record();
        r.putAll(Map.of("amount", money, "recBankAccount", "**** " + CardApi.last4(card.cardNo), "recBankName", b.bankName,
                "userName", card.name, "bankOrHlm", "0", "payTime", now, "payIntoTime", now, "payBankAccount", payAccount,
                "state", "1", "bankUrl", c.img(b.bankCode, b.color, 96, 96)));
        r.putAll(Map.of("payBankName", payBank, "repayInfo", b.bankName + "（" + CardApi.last4(card.cardNo) + "）"));
        return r;
    }

    /** The RepayResult of a card bill paid from payBank. */
    static Map<String, Object> result(ApiServer.Call c, User.CreditCard card, String message, String payBank, String payAccount, String money) {
        String bank = CardApi.bank(card.bankCode).bankName, account = "**** " + CardApi.last4(card.cardNo);
        return map("bankName", bank, "bankAccount", account, "realName", card.name, "message", message,
                "payTime", LocalDateTime.now().format(TIME), "payBankName", payBank, "payBankAccount", payAccount, "money", money,
                "toBankName", bank, "toBankAccount", account, "toRealName", card.name);
    }
}
