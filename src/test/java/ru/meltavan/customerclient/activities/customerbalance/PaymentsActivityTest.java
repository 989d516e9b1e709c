/*
 * Drives the balance screen, reached from the map's toolbar balance, against a test server whose
 * Accounts data the tests read and change directly. The tests cover these flows: a top-up bill
 * handed to the browser and then paid, form refusals, switching, removing and binding a card, the
 * payment history period filter, and a server outage. page() waits for the browser hand-off among
 * the intents the app sent outside, and checked() reads the card switch. Sign-in, map opening,
 * screen polling and menu taps come from MapUserTest.
 */
package ru.meltavan.customerclient.activities.customerbalance;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.gson.JsonParser;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.activities.orderhistory.MapUserTest;
import stubserver.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PaymentsActivityTest extends MapUserTest {

    /**
     * Set by bindCard in the card tests and compared with the checkbox, so the server's copy and
     * the screen can be checked to agree.
     */
    private Accounts.Card card;

    private void openPayments() throws Exception {
        // The balance container sits on the map's toolbar, so the map has to be open before the
        // tap.
        openMap();
        host.tap("llBalanceContainer"); // the toolbar balance
    }

    /** Waits for the page the app hands to an outside app (the browser) and gives its address. */
    private String page() throws InterruptedException {
        // Polls up to 200 times at 100 ms, about 20 s in all, for any ACTION_VIEW intent. If none
        // arrives, the method falls through and returns null.
        for (int i = 0; i < 200 && !host.external.stream().anyMatch(it -> Intent.ACTION_VIEW.equals(it.getAction())); i++) host.waitFor(100);
        // Returns the data URI of the first VIEW intent found, which is the pay page address.
        for (Intent sent : host.external) if (Intent.ACTION_VIEW.equals(sent.getAction())) return sent.getDataString();
        return null;
    }

    private boolean checked() {
        return ((CheckBox) host.find("cbCardState")).isChecked();
    }

    @Test
    public void topUpReachesTheUnpaidPayPageAndAPaidBillRaisesTheBalance() throws Exception {
        key = signIn(PHONE);
        host.server.accounts.credit(PHONE, 150);
        openPayments();
        until("tvBalance: 150.0 ₽");
        host.tap("cvChoosePaymentSystem");
        host.tapItem("QIWI Кошелёк");
        host.type("etSum", "100");
        host.tap("btnRechargeBalance");
        String page = page();
        // Takes the first bill the server holds, since this test has made only one.
        Accounts.Bill bill = host.server.accounts.bills.values().iterator().next();
        // One joined string checks service, phone and sum together. The typed 100 comes back as
        // the double 100.0.
        assertEquals("qiwiwallet " + PHONE + " 100.0", bill.service + " " + bill.phone + " " + bill.sum);
        assertEquals(host.server.url() + "/pay/" + bill.id, page);
        assertFalse(bill.paid);

        signIn("+79005550002"); // another customer uses the server meanwhile
        host.server.accounts.payBill(bill.id); // only test code pays
        // Pausing and resuming the top activity of the host stack imitates coming back from the
        // browser. The expected balance is the 150 credited plus the paid 100 bill, which is 250.
        host.stack.get(host.stack.size() - 1).pause().resume(); // back from the browser
        until("tvBalance: 250.0 ₽");
    }

    @Test
    public void topUpRefusesWithTheCodesMessages() throws Exception {
        key = signIn(PHONE);
        openPayments();
        host.tap("btnRechargeBalance");
        // The refusals are met in order: no payment method chosen, then a phone number in the 8…
        // form, then a sum of 0.5.
        until("toast: Выберите способ пополнения");
        host.tap("cvChoosePaymentSystem");
        host.tapItem("Элекснет");
        host.type("etSum", "100");
        ((android.widget.EditText) host.find("etPhone")).setText("89005550001");
        host.tap("btnRechargeBalance");
        until("toast: Неверный номер телефона");
        ((android.widget.EditText) host.find("etPhone")).setText(PHONE);
        ((android.widget.EditText) host.find("etSum")).setText("0.5");
        host.tap("btnRechargeBalance");
        until("toast: Неверная сумма");
        // The short wait gives any late bill request time to reach the server before the test
        // asserts that no bill exists.
        host.waitFor(300);
        assertTrue(host.server.accounts.bills.isEmpty());
    }

    @Test
    public void cardsAreSwitchedRemovedAndBound() throws Exception {
        key = signIn(PHONE);
        card = bindCard(PHONE);
        host.server.accounts.account(PHONE).email = "ivan@example.com"; // in the profile
        openPayments();
        until("tvId: ID:77");
        host.tap("cbCardState");
        until("message: Отключить эту карту?");
        // button2 answers no to the confirmation, so the checkbox and the server card must both
        // stay enabled.
        host.tap("button2"); // no
        assertTrue("a card kept enabled stays ticked", checked() && card.enabled);
        host.tap("cbCardState");
        host.tap("button1"); // yes
        // Polls up to about 20 s until the server card is disabled and the box is cleared; the
        // next line fails if either is left.
        for (int i = 0; i < 200 && (card.enabled || checked()); i++) host.waitFor(100);
        assertFalse(checked() || card.enabled);

        host.tap("btnRemove");
        until("message: Удалить эту карту?");
        host.tap("button1");
        // Waits for the row of card 77 to leave the screen before the server's card list and the
        // screen are both checked.
        for (int i = 0; i < 200 && host.screen().contains("tvId: ID:77"); i++) host.waitFor(100);
        assertTrue(host.server.accounts.account(PHONE).cards.isEmpty());
        assertFalse(host.screen().contains("tvId: ID:77"));

        host.tap("tv_add_card");
        until("text1: Банковская карта (РФИ Банк)");
        host.tap("button1");
        // Binding a card goes through a bill too. Its purpose is card, its service is rfibank, and
        // its phone field carries the profile email set above.
        String page = page();
        Accounts.Bill bill = host.server.accounts.bills.values().iterator().next();
        assertEquals("card rfibank ivan@example.com", bill.purpose + " " + bill.service + " " + bill.phone);
        assertEquals(host.server.url() + "/pay/" + bill.id, page);
        host.server.accounts.payBill(bill.id);
        // The refresh menu reloads the cards, and the new card's ID must then be shown.
        menu(R.id.menu_update);
        until("tvId: ID:" + host.server.accounts.account(PHONE).cards.get(0).id);
    }

    @Test
    public void switchTheServerRefusesLeavesTheCardAsItWas() throws Exception {
        key = signIn(PHONE);
        card = bindCard(PHONE);
        openPayments();
        until("tvId: ID:77");
        // The server list is emptied under the open screen, so the switch request refers to a card
        // the server no longer has.
        host.server.accounts.account(PHONE).cards.clear(); // removed elsewhere
        host.tap("cbCardState");
        host.tap("button1");
        // A fixed 1 s wait, because success and refusal look alike here until the box is read. The
        // box must still be ticked, and a new tap must again ask to switch the card off.
        host.waitFor(1000);
        assertTrue(checked());
        host.tap("cbCardState");
        until("message: Отключить эту карту?"); // still asked to switch it off
    }

    @Test
    public void paymentHistoryListsThePaymentsOfTheChosenPeriod() throws Exception {
        key = signIn(PHONE);
        host.server.accounts.credit(PHONE, 150);
        // A local ISO timestamp without a zone for ten days ago, where 10 × 86 400 000 ms = 864
        // 000 000 ms.
        String tenDaysAgo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(System.currentTimeMillis() - 10 * 86400000L);
        // The debit row is inserted at the head of the account's payments, so it appears as a
        // payment in the history list.
        host.server.accounts.account(PHONE).payments.add(0, JsonParser.parseString("{\"ID\":5,\"Date\":\"" + tenDaysAgo
                + "\",\"Type\":{\"ID\":\"order\",\"Name\":\"Оплата заказа\"},\"Sum\":-70.0,\"Currency\":\"₽\",\"Contractor\":\"Заказ №1000\","
                + "\"Comment\":\"\",\"BalanceBefore\":70.0,\"TransactionType\":\"debit\"}").getAsJsonObject());
        openPayments();
        host.tap("История платежей");
        String screen = until("tv_operation_type_value: Оплата заказа");
        assertTrue(screen, screen.contains("tv_summ_value: 150.0 ₽"));
        ((Spinner) host.find("spnrPeriod")).setSelection(1); // a week
        for (int i = 0; i < 200 && host.screen().contains("Оплата заказа"); i++) host.waitFor(100);
        screen = host.screen();
        assertFalse(screen, screen.contains("Оплата заказа"));
        assertTrue(screen, screen.contains("tv_summ_value: 150.0 ₽"));
    }

    @Test
    public void billTheServerCannotMakeShowsTheError() throws Exception {
        key = signIn(PHONE);
        openPayments();
        host.tap("cvChoosePaymentSystem");
        host.tapItem("QIWI Кошелёк");
        host.type("etSum", "100");
        // The outage is switched on only after the form is filled, so only the recharge request
        // meets the 503. No intent may leave the app.
        host.server.outage = true;
        host.tap("btnRechargeBalance");
        until("toast: HTTP 503");
        assertTrue(host.external.isEmpty());
    }
}
