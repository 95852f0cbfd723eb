// Stand-in API server (see ApiServer): one user and what the server keeps for them.
package apiserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class User {
    /** The identity flow's steps in order; getAuthState reports the first not done, then "html". */
    public static final String[] AUTH_STEPS = {"idState", "baseInfoState", "phoneState", "zhimaState"};

    public final String uid;
    public final String phone;
    public String token;
    public final List<DebitCard> debitCards = new ArrayList<>();
    public final List<CreditCard> creditCards = new ArrayList<>();
    public final List<Loan> loans = new ArrayList<>();
    /** Repay records as RepayListDetail fields, newest first: card repayments and loan ones. */
    public final List<Map<String, String>> creditRecords = new ArrayList<>();
    public final List<Map<String, String>> loanRecords = new ArrayList<>();
    public final List<String> feedback = new ArrayList<>();
    public final Set<String> authDone = new LinkedHashSet<>();
    /** Pending codes by key, e.g. a debit card binding's trade number. */
    public final Map<String, ApiServer.Code> codes = new HashMap<>();
    /** What BaseInfoActivity submitted. */
    public final Map<String, String> baseInfo = new HashMap<>();
    /** The identity check's token from getPriderexAuthToken. */
    String authToken;

    User(String phone) {
        this.uid = ApiServer.nextId();
        this.phone = phone;
    }

    public String authStep() {
        for (String step : AUTH_STEPS) if (!authDone.contains(step)) return step;
        return "html";
    }

    public CreditCard creditCard(String id) {
        for (CreditCard card : creditCards) if (card.id.equals(id)) return card;
        return null;
    }

    public static class DebitCard {
        public String id = ApiServer.nextId(), name, idCard, cardNo, phone, bankCode;
    }

    /** A credit card and its current bill: amount, statement date and due date as entered. */
    public static class CreditCard {
        public String id = ApiServer.nextId(), name, idCard, cardNo, bankCode, amount;
        public int billMonth, billDay, repayMonth, repayDay;
        public boolean repaid;
    }

    /** A loan taken to repay a card; amount is what is due on the due day. */
    public static class Loan {
        public String id = ApiServer.nextId(), amount;
        public LocalDate due;
        public boolean repaid;
    }
}
