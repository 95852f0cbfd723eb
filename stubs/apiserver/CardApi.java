// Stand-in API server (see ApiServer): the bank table, debit and credit cards, their bills on the
// home page, and the repay records.
package apiserver;

import static apiserver.ApiServer.fail;
import static apiserver.ApiServer.map;
import static apiserver.ApiServer.open;
import static apiserver.ApiServer.user;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CardApi {
    /** A row of banks.json; prefixes are the first digits of its card numbers. */
    public static class Bank {
        public String bankCode, bankName, color, smsNumber, cardLabel;
        public List<String> prefixes;
    }

    public static final List<Bank> BANKS = ApiServer.data("banks.json", new TypeToken<List<Bank>>() {}.getType(), "");
    static final String MAX_LIMIT = "50,000";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd");

    static void register() {
        open("getBankList", c -> {
            List<Object> list = new ArrayList<>();
            for (Bank b : BANKS) list.add(bankBean(c, b));
            return map("list", list);
        });
        open("querySysBankByAccount", c -> {
            String account = c.get("account").replace(" ", "");
            Bank found = null;
            int longest = 0;
            for (Bank b : BANKS)
                for (String prefix : b.prefixes)
                    if (account.startsWith(prefix) && prefix.length() > longest) {
                        found = b;
                        longest = prefix.length();
                    }
            if (found == null) throw fail("未能识别该卡，请选择银行");
            c.msg = found.bankName;
            return bankBean(c, found);
        });
        open("loadHotBank", c -> {
            Map<String, List<Map<String, String>>> hot = ApiServer.data("hot.json", new TypeToken<Map<String, List<Map<String, String>>>>() {}.getType(), c.base);
            List<Object> banks = new ArrayList<>(), cards = new ArrayList<>();
            for (Map<String, String> b : hot.get("banks")) banks.add(bankBean(c, bank(b.get("bankCode"))));
            for (Map<String, String> h : hot.get("cards")) {
                Bank b = bank(h.get("bankCode"));
                String picture = c.img(b.bankCode, b.color, 300, 190);
                cards.add(map("bankName", b.bankName, "bankShortName", b.bankCode, "bankCode", b.bankCode, "cardName", h.get("cardName"),
                        "cardTitle", h.get("cardTitle"), "cardLabel", h.get("cardLabel"), "bankUrl", picture, "backgroundUrl", picture));
            }
            return map("creditCardList", cards, "bankList", banks);
        });

        // Debit cards: bindBank sends a code and returns its trade number, bindBankCard binds the card.
        user("bindBank", c -> {
            User.DebitCard d = new User.DebitCard();
            d.name = c.need("name", "姓名");
            d.idCard = c.need("idCard", "身份证号").replace(" ", "");
            d.cardNo = c.need("cardNo", "银行卡号").replace(" ", "");
            d.phone = AccountApi.phone(c.get("phone"));
            d.bankCode = bank(c.need("bankCode", "银行")).bankCode;
            for (User.DebitCard old : c.user.debitCards) if (old.cardNo.equals(d.cardNo)) throw fail("该卡已绑定");
            String tradeNo = "T" + System.currentTimeMillis() + ApiServer.nextId();
            c.user.codes.put(tradeNo, new ApiServer.Code(ApiServer.sms(d.phone, "bind card"), 5, d));
            c.msg = "验证码已发送";
            return tradeNo;
        });
        user("bindBankCard", c -> {
            ApiServer.Code code = c.user.codes.get(c.get("tradeNo"));
            if (code == null || !(code.subject instanceof User.DebitCard) || !code.matches(c.get("captcha"))) throw fail("验证码错误或已过期");
            User.DebitCard d = (User.DebitCard) code.subject;
            if (!d.cardNo.equals(c.get("cardNo").replace(" ", ""))) throw fail("卡号与获取验证码时不一致");
            c.user.codes.remove(c.get("tradeNo"));
            c.user.debitCards.add(d);
            c.msg = "绑定成功";
            return null;
        });

        // Credit cards: added or, for a known card number, updated with a new bill.
        user("bindCreditCard", c -> {
            String cardNo = c.need("cardNo", "信用卡号").replace(" ", "");
            User.CreditCard card = null;
            for (User.CreditCard old : c.user.creditCards) if (old.cardNo.equals(cardNo)) card = old;
            boolean added = card == null;
            if (added) {
                card = new User.CreditCard();
                card.cardNo = cardNo;
                card.name = c.need("name", "持卡人姓名");
                card.idCard = c.get("idCard").replace(" ", "");
                card.bankCode = bank(c.need("bankCode", "银行")).bankCode;
            }
            String amount = c.get("amount").replace(",", "");
            try {
                amount = amount.isEmpty() ? "" : new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
                card.billMonth = Integer.parseInt(c.get("billMonth"));
                card.billDay = Integer.parseInt(c.get("billDay"));
                card.repayMonth = Integer.parseInt(c.get("repayMonth"));
                card.repayDay = Integer.parseInt(c.get("repayDay"));
                LocalDate.of(2001, card.billMonth, card.billDay);
                LocalDate.of(2001, card.repayMonth, card.repayDay);
            } catch (RuntimeException e) {
                throw fail("请填写账单金额、账单日和还款日");
            }
            card.amount = amount;
            card.repaid = false;
            if (added) c.user.creditCards.add(card);
            c.msg = added ? "添加成功" : "账单已更新";
            return null;
        });
        user("updatedRepayStatus", c -> {
            User.CreditCard card = c.user.creditCard(c.get("billId"));
            if (card == null) throw fail("账单不存在");
            card.repaid = true;
            c.msg = "已设为已还";
            return null;
        });

        open("loadIndex", c -> {
            User u = c.user;
            List<Object> bills = new ArrayList<>(), billInfo = new ArrayList<>(), credit = new ArrayList<>();
            int count = 0;
            BigDecimal sum = BigDecimal.ZERO;
            for (User.Loan l : u == null ? new ArrayList<User.Loan>() : u.loans) {
                if (l.repaid) continue;
                Map<String, Object> bill = loanBill(c, l);
                bills.add(bill);
                billInfo.add(map("bmRepayId", l.id, "newBalance", l.amount, "day", bill.get("day"), "h5Url", bill.get("h5Url")));
                if ("1".equals(bill.get("isOverdue")) || Integer.parseInt((String) bill.get("dayCount")) <= 7) {
                    count++;
                    sum = sum.add(new BigDecimal(l.amount));
                }
            }
            for (User.CreditCard card : u == null ? new ArrayList<User.CreditCard>() : u.creditCards) {
                Map<String, Object> bill = bill(c, card);
                bills.add(bill);
                Object status = bill.get("billStatus");
                if (!"1".equals(status) && !"4".equals(status)) continue;
                credit.add(map("billId", card.id, "bankName", bill.get("bankName"), "bankUrl", bill.get("bankUrl"), "cardNumber", bill.get("cardNumber"),
                        "newBalance", card.amount, "userName", card.name, "day", bill.get("day")));
                if ("4".equals(status) || Integer.parseInt((String) bill.get("dayCount")) <= 7) {
                    count++;
                    sum = sum.add(new BigDecimal(card.amount));
                }
            }
            String step = u == null ? "idState" : u.authStep();
            boolean done = "html".equals(step);
            return map("isLogin", u == null ? "0" : "1", "billList", bills, "billInfoList", billInfo, "creditList", credit,
                    "day7RepayInfo", map("day7RepayCount", "" + count, "day7RepayAmount", sum.setScale(2, RoundingMode.HALF_UP).toPlainString()),
                    "hiMessage", AccountApi.greeting(), "maxBorrowLimit", MAX_LIMIT, "isBorrowed", billInfo.isEmpty() ? "0" : "1",
                    "overDueH5Url", c.html("overdue"), "bannerList", new ArrayList<>(),
                    "authInfo", map("leftLimit", done ? MAX_LIMIT : "0", "step", "" + (u == null ? 0 : u.authDone.size()), "taskName", step,
                            "leftStep", "" + (User.AUTH_STEPS.length - (u == null ? 0 : u.authDone.size())), "isFinish", done ? "1" : "0", "accountState", "1"));
        });

        user("getCreditList", c -> map("list", c.user.creditRecords));
        user("getHLMList", c -> map("list", c.user.loanRecords));
    }

    public static Bank bank(String code) {
        for (Bank b : BANKS) if (b.bankCode.equals(code)) return b;
        throw fail("请选择银行");
    }

    /** The Bank bean of a bank of the table. */
    public static Map<String, Object> bankBean(ApiServer.Call c, Bank b) {
        String logo = c.img(b.bankCode, b.color, 96, 96);
        return map("bankName", b.bankName, "bankCode", b.bankCode, "bankAlias", b.bankCode, "cardLabel", b.cardLabel,
                "bankUrl", logo, "bankLogo", logo, "cardName", "", "cardTitle", "", "type", "", "repayBankCardId", "",
                "bankAccount", "", "withdrawOneAndDay", "");
    }

    /** The Card bean of a user's card (my page). */
    public static Map<String, Object> card(ApiServer.Call c, String bankCode, String name, String cardNo, String idCard, String kind) {
        Bank b = bank(bankCode);
        return map("bankName", b.bankName, "bankShortName", b.bankCode, "bankCode", b.bankCode, "cardName", b.bankName + kind,
                "cardTitle", "", "cardLabel", kind, "bankUrl", c.img(b.bankCode, b.color, 96, 96), "backgroundUrl", c.img("", b.color, 690, 300),
                "idCard", idCard.length() < 8 ? idCard : idCard.substring(0, 4) + "**********" + idCard.substring(idCard.length() - 4),
                "bankAccountName", name, "bankAccount", "**** **** **** " + last4(cardNo));
    }

    /**
     * A credit card's bill: "3" before the statement day or once repaid, "0" without an amount,
     * "1" until the due day, then "4" (overdue).
     */
    static Map<String, Object> bill(ApiServer.Call c, User.CreditCard card) {
        Bank b = bank(card.bankCode);
        LocalDate today = LocalDate.now(), billDate = LocalDate.of(today.getYear(), card.billMonth, card.billDay);
        LocalDate due = LocalDate.of(today.getYear(), card.repayMonth, card.repayDay);
        if (due.isBefore(billDate)) due = due.plusYears(1);
        String status, info, label;
        long days;
        if (card.repaid || today.isBefore(billDate)) {
            LocalDate next = card.repaid ? billDate.plusMonths(1) : billDate;
            status = "3";
            days = Math.max(0, ChronoUnit.DAYS.between(today, next));
            info = "天后出账";
            label = card.repaid ? "已还清" : "未出账";
        } else if (card.amount.isEmpty()) {
            status = "0";
            days = Math.max(0, ChronoUnit.DAYS.between(today, due));
            info = "天后到期";
            label = "待更新";
        } else if (!today.isAfter(due)) {
            status = "1";
            days = ChronoUnit.DAYS.between(today, due);
            info = "天后到期";
            label = "本期账单";
        } else {
            status = "4";
            days = ChronoUnit.DAYS.between(due, today);
            info = "天已逾期";
            label = "已逾期";
        }
        String logo = c.img(b.bankCode, b.color, 96, 96);
        Map<String, Object> bill = emptyBill();
        bill.putAll(map("id", card.id, "billId", card.id, "bankAccount", "**** " + last4(card.cardNo), "dayCount", "" + days, "idCard", card.idCard,
                "bankName", b.bankName, "newBalance", card.amount, "isOverdue", "4".equals(status) ? "1" : "0",
                "smsNumber", b.smsNumber, "smsText", "ZD", "dayInfo", info, "label", label, "userName", card.name,
                "billStatus", status, "paymentDueDay", "" + card.repayDay, "paymentDueMonth", "" + card.repayMonth,
                "billDay", "" + card.billDay, "billMonth", "" + card.billMonth, "bankUrl", logo, "logoUrl", logo,
                "day", due.format(DAY), "cardNumber", last4(card.cardNo), "type", "1", "bindStatus", "0"));
        return bill;
    }

    /** A loan's bill (type "0"), due on its day. */
    static Map<String, Object> loanBill(ApiServer.Call c, User.Loan l) {
        long days = ChronoUnit.DAYS.between(LocalDate.now(), l.due);
        Map<String, Object> bill = emptyBill();
        bill.putAll(map("id", l.id, "bmRepayId", l.id, "bankName", "借款", "newBalance", l.amount, "dayCount", "" + Math.abs(days),
                "dayInfo", days < 0 ? "天已逾期" : "天后到期", "isOverdue", days < 0 ? "1" : "0", "label", "借款账单",
                "billStatus", "1", "logoUrl", c.img("L", "EC6941", 96, 96), "day", l.due.format(DAY), "type", "0",
                "h5Url", c.html("loan")));
        return bill;
    }

    static Map<String, Object> emptyBill() {
        Map<String, Object> bill = map();
        for (String field : ("id billId bmRepayId bankAccount dayCount idCard bankName newBalance isOverdue smsNumber smsText dayInfo "
                + "label userName billStatus paymentDueDay paymentDueMonth billDay billMonth bankUrl logoUrl day cardNumber type h5Url bindStatus").split(" "))
            bill.put(field, "");
        return bill;
    }

    static String last4(String cardNo) {
        return cardNo.length() <= 4 ? cardNo : cardNo.substring(cardNo.length() - 4);
    }
}
