// Stands in for the customer side of the dispatch server: sign-in with a one-time code (the SMS is a
// device, so the code is printed to the log instead), profiles, balance, bank cards, bills and
// payments. Billing is a plain stand-in that never takes money: a bill's PayUrl opens a page on
// this server that says so, and nothing is paid or credited unless test code calls payBill or
// credit.
package stubserver;

import static stubserver.ReplacementServer.arr;
import static stubserver.ReplacementServer.nameId;
import static stubserver.ReplacementServer.obj;
import static stubserver.ReplacementServer.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

public class Accounts {

    public static class Account {
        public final int id;
        public final String phone;
        public String name = "", secondName = "", email = "", contactPhone;
        public boolean gender = true;
        public Long birthday; // epoch milliseconds, null when not given
        public double value, credit, locked;
        public final List<String> userKeys = new ArrayList<>();
        public final List<Card> cards = new ArrayList<>();
        public final List<JsonObject> payments = new ArrayList<>(); // oldest first

        Account(int id, String phone) {
            this.id = id;
            this.phone = phone;
            this.contactPhone = phone;
        }
    }

    public static class Card {
        public int id;
        public String service, name, referenceId;
        public boolean enabled = true;
    }

    public static class Bill {
        public int id, accountId;
        public double sum;
        public String service, phone, purpose; // purpose: "balance" or "card"
        public boolean paid;
    }

    public static final String CURRENCY = "₽";
    static final Map<String, String> SERVICE_NAMES = new HashMap<>();

    static {
        SERVICE_NAMES.put("qiwi", "QIWI");
        SERVICE_NAMES.put("qiwiwallet", "QIWI Кошелёк");
        SERVICE_NAMES.put("rfibank", "Банковская карта");
        SERVICE_NAMES.put("elecsnet", "Элекснет");
    }

    static JsonObject service(String id) {
        return nameId(id, SERVICE_NAMES.containsKey(id) ? SERVICE_NAMES.get(id) : id);
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>(); // by phone
    public final Map<Integer, Bill> bills = new LinkedHashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>(); // phone -> code not used yet
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Random random = new SecureRandom();
    private final ReplacementServer server;
    private Account lastActive;
    private int seq;

    Accounts(ReplacementServer server) {
        this.server = server;
    }

    static String iso(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(ms));
    }

    static Long parseIso(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(s).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /** from <= date <= to for ISO date texts, the upper end compared to the minute. */
    static boolean between(String date, String from, String to) {
        return date.compareTo(from) >= 0 && date.substring(0, Math.min(16, date.length())).compareTo(to.substring(0, Math.min(16, to.length()))) <= 0;
    }

    static String normalize(String phone) {
        return "+" + phone.replaceAll("[^0-9]", "");
    }

    public String lastCode(String phone) {
        synchronized (server) {
            return lastCodes.get(normalize(phone));
        }
    }

    public Account account(String phone) {
        synchronized (server) {
            return accounts.get(normalize(phone));
        }
    }

    Account byId(int id) {
        for (Account a : accounts.values()) if (a.id == id) return a;
        return null;
    }

    /** The caller named by userkey (or the auth cookie); calls that send neither (q=balance) get the last caller. */
    Account who(ReplacementServer.Req r) {
        boolean sent = r.params.containsKey("userkey");
        String key = sent ? r.str("userkey") : r.cookie("auth");
        if (key.isEmpty() && !sent) return lastActive;
        for (Account a : accounts.values()) {
            if (a.userKeys.contains(key)) return lastActive = a;
        }
        return null;
    }

    // ---- sign-in ----

    JsonObject sendCode(String phone) {
        if (!phone.matches("\\+?[0-9]{10,15}")) return result(false, "Неверный номер телефона", 0);
        phone = normalize(phone);
        String code;
        do {
            code = String.format("%04d", random.nextInt(10000));
        } while (pendingCodes.containsValue(code));
        pendingCodes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return result(true, "Код отправлен по SMS на номер " + phone, 0);
    }

    /** activation_key sends only the code, so the code itself tells which phone it was sent to. */
    MockResponse activate(ReplacementServer.Req r) {
        String phone = null;
        for (Map.Entry<String, String> e : pendingCodes.entrySet()) {
            if (e.getValue().equals(r.str("actKey"))) phone = e.getKey();
        }
        if (phone == null) {
            return ReplacementServer.status(403, "Неверный код активации",
                    result(false, "Неверный код активации", 0));
        }
        pendingCodes.remove(phone);
        Account a = accounts.get(phone);
        if (a == null) {
            a = new Account(++seq, phone);
            a.name = r.str("Name");
            accounts.put(phone, a);
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        a.userKeys.add(key);
        lastActive = a;
        System.out.println("[stub] signed in " + phone + " with user key " + key);
        return ReplacementServer.json(loginText(a, key))
                .addHeader("Set-Cookie", "ASP.NET_SessionId=" + UUID.randomUUID().toString().replace("-", "") + "; path=/; HttpOnly")
                .addHeader("Set-Cookie", "auth=" + key + "; path=/; HttpOnly");
    }

    private JsonObject loginInfo(Account a, String key) {
        return obj("ID", a.id, "Name", a.name, "SecondName", a.secondName, "Email", a.email, "Gender", a.gender,
                "Phones", arr(obj("Number", a.contactPhone, "Type", "MobilePersonal")), "Balance", balance(a),
                "Currency", CURRENCY, "QiwiPaymentPhone", a.contactPhone,
                "UserKey", key);
    }

    /** The login text: birthday as a script date, new Date(ms), which the app rewrites itself. */
    String loginText(Account a, String key) {
        String s = loginInfo(a, key).toString();
        s = s.substring(0, s.length() - 1) + ",\"Birthday\":" + (a.birthday == null ? "null" : "new Date(" + a.birthday + ")") + "}";
        return "{\"LoginInfo\":" + s + "}";
    }

    /** get_profile: strict JSON with the birthday as an ISO date. */
    JsonObject profile(Account a, String key) {
        JsonObject li = loginInfo(a, key);
        li.addProperty("Birthday", a.birthday == null ? null : iso(a.birthday));
        return obj("LoginInfo", li);
    }

    JsonObject setProfile(Account a, ReplacementServer.Req r) {
        if (r.str("firstname").trim().isEmpty()) return result(false, "Не указано имя", a.id);
        Long birthday = null;
        if (r.has("birthday")) {
            birthday = parseIso(r.str("birthday"));
            if (birthday == null) return result(false, "Неверная дата рождения", a.id);
        }
        a.name = r.str("firstname").trim();
        a.secondName = r.str("secondname").trim();
        a.gender = !r.has("gender") || r.bool("gender");
        a.email = r.str("email").trim();
        a.birthday = birthday;
        if (r.has("phone0")) a.contactPhone = r.str("phone0");
        return result(true, "Профиль сохранён", a.id);
    }

    // ---- billing ----

    JsonObject balance(Account a) {
        return obj("Currency", CURRENCY, "Credit", a.credit, "Value", a.value, "Locked", a.locked);
    }

    JsonObject cards(Account a) {
        JsonArray list = new JsonArray();
        for (Card c : a.cards) {
            list.add(obj("ID", String.valueOf(c.id), "Name", c.name, "IsEnabled", c.enabled,
                    "Service", service(c.service), "ReferenceID", c.referenceId));
        }
        return obj("Cards", list);
    }

    JsonObject setCard(Account a, ReplacementServer.Req r) {
        for (Card c : a.cards) {
            if (String.valueOf(c.id).equals(r.str("ID"))) {
                if (r.bool("delete")) {
                    a.cards.remove(c);
                    return result(true, "Карта удалена", c.id);
                }
                if (r.has("enable")) c.enabled = r.bool("enable");
                return result(true, c.enabled ? "Карта включена" : "Карта отключена", c.id);
            }
        }
        return result(false, "Карта не найдена", 0);
    }

    /** A new unpaid bill: q=bill tops up the balance, q=add_card binds a card once paid. */
    MockResponse bill(Account a, ReplacementServer.Req r, String purpose) {
        double sum = purpose.equals("card") ? 1.0 : r.dbl("sum", 0);
        if (sum <= 0 || r.str("service").isEmpty()) {
            return ReplacementServer.status(400, "Неверная сумма или способ оплаты",
                    result(false, "Неверная сумма или способ оплаты", 0));
        }
        Bill b = new Bill();
        b.id = ++seq;
        b.accountId = a.id;
        b.sum = sum;
        b.service = r.str("service");
        b.phone = r.has("phone") ? r.str("phone") : r.str("email");
        b.purpose = purpose;
        bills.put(b.id, b);
        System.out.println("[stub] bill " + b.id + " for " + a.phone + ": " + sum + " " + CURRENCY + " via " + b.service + " (" + purpose + ")");
        return ReplacementServer.json(obj("Bills", arr(obj("ID", b.id, "Sum", b.sum, "Currency", CURRENCY,
                "Service", service(b.service), "Status", nameId("new", "Ожидает оплаты"), "PayUrl", server.url() + "/pay/" + b.id))));
    }

    MockResponse payPage(int id) {
        Bill b = bills.get(id);
        if (b == null) return ReplacementServer.status(404, "Not Found", "{}");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Счёт " + b.id + "</title></head><body>"
                + "<h1>Счёт №" + b.id + " на " + b.sum + " " + CURRENCY + "</h1>"
                + "<p>Это страница сервера-заменителя. Здесь ничего не оплачивается: счёт остаётся неоплаченным.</p>"
                + "<p>Состояние: " + (b.paid ? "оплачен" : "ожидает оплаты") + "</p></body></html>";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    JsonObject payments(Account a, ReplacementServer.Req r) {
        String from = r.str("datefrom"), to = r.has("dateto") ? r.str("dateto") : "9999";
        JsonArray list = new JsonArray();
        for (int i = a.payments.size() - 1; i >= 0; i--) {
            if (between(a.payments.get(i).get("Date").getAsString(), from, to)) list.add(a.payments.get(i));
        }
        return obj("Payments", list);
    }

    void addPayment(Account a, double sum, String typeId, String typeName, String contractor, String comment) {
        a.payments.add(obj("ID", ++seq, "Date", iso(System.currentTimeMillis()), "Type", nameId(typeId, typeName), "Sum", sum,
                "Currency", CURRENCY, "Contractor", contractor, "Comment", comment, "BalanceBefore", a.value,
                "TransactionType", sum >= 0 ? "credit" : "debit"));
        a.value += sum;
    }

    // ---- for test code only: the server itself never calls these ----

    /** Marks a bill paid: a top-up credits the balance, a card bill binds a card. */
    public void payBill(int billId) {
        synchronized (server) {
            Bill b = bills.get(billId);
            if (b == null || b.paid) return;
            b.paid = true;
            Account a = byId(b.accountId);
            if (b.purpose.equals("card")) {
                Card c = new Card();
                c.id = ++seq;
                c.service = b.service;
                c.name = String.format("**** %04d", 1000 + c.id % 9000);
                c.referenceId = "ref-" + c.id;
                a.cards.add(c);
            } else {
                addPayment(a, b.sum, "payment", "Пополнение баланса", b.service, "Счёт №" + b.id);
            }
        }
    }

    /** Credits an account's balance directly. */
    public void credit(String phone, double sum) {
        synchronized (server) {
            addPayment(account(phone), sum, "payment", "Пополнение баланса", "test", "");
        }
    }
}
