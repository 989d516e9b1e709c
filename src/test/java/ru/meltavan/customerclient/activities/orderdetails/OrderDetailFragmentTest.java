/*
 * Exercises the order details screen that a route link opens, against the test server. Most tests
 * call `openRoute`, change the order through taps, typing or stored preferences, then `book` it
 * and assert on the server's JSON for the placed order. Expected prices follow from the short test
 * route, where each tariff costs its minimum: 199, 299 and 599. Other tests cover picking a card
 * with none bound, double taps on pickers, the comment screen on its own, a cashless order beyond
 * the balance, a customer price the server refuses, a failed costing and a costing id carried in
 * the link.
 */
package ru.meltavan.customerclient.activities.orderdetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ru.meltavan.customerclient.activities.customerbalance.PaymentsActivity;
import ru.meltavan.customerclient.activities.orderdetails.fragment.CommentView;
import ru.meltavan.customerclient.data.network.services.WebSocketService;
import ru.meltavan.customerclient.domain.managers.ActiveOrdersManager;
import ru.meltavan.customerclient.presentation.App;
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs;
import stubserver.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class OrderDetailFragmentTest extends RouteTest {

    @Test
    public void tariffsArePricedAndTheTappedOneIsBooked() throws Exception {
        openRoute(ROUTE);
        String screen = host.screen();
        // The screen dump lists each card's name and price in order, with the cards indented under
        // their list.
        assertTrue(screen, screen.contains("tv_tariff_name: ЭКОНОМ\n  tv_tariff_price: 199 руб.\n  tv_tariff_name: КОМФОРТ\n  tv_tariff_price: 299 руб."));
        assertTrue(screen, screen.contains("btnMain: Заказать за 299 руб.")); // index 1 is chosen by default
        // A laid-out card has a height above zero; a zero height would mean the cards are present
        // but invisible.
        assertTrue(((RecyclerView) host.find("rvTariffs")).getChildAt(0).getHeight() > 0); // the cards are laid out to be seen
        host.tap("ЭКОНОМ");
        until("btnMain: Заказать за 199 руб.");
        host.type("etFirstAddressEntranceNumber", "3");

        JsonObject order = book();
        // Tapping ЭКОНОМ books tariff ID 1 at its 199 price.
        assertEquals("1", order.getAsJsonObject("Tariff").get("ID").getAsString());
        assertEquals(199.0, order.get("Cost").getAsDouble(), 0);
        assertEquals(3, order.getAsJsonObject("Route").getAsJsonArray("Points").get(0).getAsJsonObject().get("EntranceNumber").getAsInt());
        // Booking also registers the order with `ActiveOrdersManager` and starts the web-socket
        // service.
        assertNotNull(ActiveOrdersManager.INSTANCE.getOrder(order.get("ID").getAsInt()));
        assertTrue(host.services.containsKey(WebSocketService.class));
    }

    @Test
    public void stopAddedAfterALinkIsCostedAndBooked() throws Exception {
        openRoute(ROUTE);
        host.tap("ibAddAddress");
        host.tap("iv_airplane");
        host.tap("Единый пассажирский терминал Пулково");
        until("tvDestinations: Тверская улица, 18 → Единый пассажирский терминал Пулково");
        // The pattern needs a price other than 299 followed by a space, and `(?s)` lets `.*` cross
        // the dump's line breaks. "Заказать за 299 руб." keeps waiting, while any other number
        // passes.
        until("a cost for three points", () -> host.screen().matches("(?s).*btnMain: Заказать за (?!299 )\\d+.*"), 10000);

        JsonObject order = book();
        assertEquals(3, order.getAsJsonObject("Route").getAsJsonArray("Points").size());
        // A third point must cost more than the two-point comfort minimum.
        assertTrue(order.get("Cost").getAsDouble() > 299);
    }

    @Test
    public void storedTariffIsChosenAndServicesAndCommentGoOnTheOrder() throws Exception {
        // The stored tariff id is set before the link opens, so the screen starts on the 599
        // tariff.
        Prefs.setValue("SELECTED_TARIFF", "2");
        openRoute(ROUTE);
        until("btnMain: Заказать за 599 руб.");
        host.tap("cvServices");
        host.tap("Детское кресло 150.0 ₽");
        host.tap("ОК");
        // Adding the 150.0 child seat to 599 gives 749, which must also be the booked cost.
        until("btnMain: Заказать за 749 руб."); // asked again with the service
        host.tap("cvComment");
        host.type("etCustomerComment", "Подъезд со двора");
        host.tap("ОК");

        JsonObject order = book();
        assertEquals("child_seat", order.getAsJsonArray("Specs").get(0).getAsJsonObject().get("ID").getAsString());
        assertEquals("Подъезд со двора", order.get("Description").getAsString());
        assertEquals(749.0, order.get("Cost").getAsDouble(), 0);
    }

    @Test
    public void boundCardFromTheSettingsIsSentWithTheOrder() throws Exception {
        bindCard(PHONE);
        // Payment method "2" stored in the preferences makes the screen start on the bound card.
        Prefs.setValue("DEFAULT_PAYMENT_METHOD", "2");
        openRoute(ROUTE);
        until("tvPaymentInfo: Привязанная карта");

        JsonObject order = book(); // the balance is 0: a card needs none
        assertEquals("ref-77", order.get("ReferenceCardId").getAsString());
        assertTrue(order.get("IsCashless").getAsBoolean());
    }

    @Test
    public void cardWithoutABoundCardFallsBackToCash() throws Exception {
        openRoute(ROUTE);
        host.tap("cvPayment");
        host.tap("Привязанная карта");
        // With no card bound, picking the card is refused and the payment falls back to cash.
        until("snackbar_text: Нет привязанной банковской карты");
        assertTrue(host.screen().contains("tvPaymentInfo: Наличные"));
    }

    @Test
    public void cardPickedAfterCostingIsCostedWithItAndDroppedOnceDisabled() throws Exception {
        Accounts.Card card = bindCard(PHONE);
        openRoute(ROUTE);
        // The costing id is saved so the wait below can tell a new costing, made with the card,
        // from the first one.
        int costed = App.orderManager.getOrder().getCostCalculationId();
        host.tap("cvPayment");
        host.tap("Привязанная карта");
        until("tvPaymentInfo: Привязанная карта");
        until("a costing with the card", () -> App.orderManager.getOrder().getCostCalculationId() != costed, 10000);

        // Disabling the card on the server is enough for the next pick to be refused.
        card.enabled = false; // the user turns the card off in the payments
        host.tap("cvPayment");
        host.tap("Привязанная карта");
        until("snackbar_text: Нет привязанной банковской карты");
        assertTrue(host.screen().contains("tvPaymentInfo: Наличные"));
        // The dropped card also clears the reference id on the app's order.
        assertEquals("", App.orderManager.getOrder().getReferenceCardId());
    }

    @Test
    public void doubleTapOnServicesOrTimeOpensOnePicker() throws Exception {
        openRoute(ROUTE);
        for (String card : new String[]{"cvServices", "cvTime"}) {
            View view = host.find(card);
            // Both clicks are made before `settle`, so the second arrives while the first picker
            // is still opening.
            view.performClick(); // a second tap before the picker has opened
            view.performClick();
            host.settle();
            assertNotNull(host.screen(), host.dialog());
            // Back closes the picker before the next card is tried.
            host.back();
        }
    }

    /** Hosts the comment screen as its listener asks. */
    public static class CommentHost extends AppCompatActivity implements CommentView.OnCommentInteractionListener {
        /**
         * Null until the fragment calls `setComment`.
         */
        String comment;
        boolean closed;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // `commitNow` adds the fragment at once, so its field exists as soon as `launch`
            // returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CommentView()).commitNow();
        }

        @Override
        public void setComment(String comment) {
            this.comment = comment;
        }

        @Override
        public void closeCommentView() {
            closed = true;
        }
    }

    @Test
    public void commentScreenHandsOnTheTypedComment() throws Exception {
        CommentHost screen = (CommentHost) host.launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommentHost.class));
        // The comment is typed with spaces around it and must be handed on trimmed.
        host.type("Комментарий", "  Подъезд со двора ");
        host.tap("Готово");
        assertEquals("Подъезд со двора", screen.comment);
        assertTrue(screen.closed);
    }

    @Test
    public void cashlessBeyondTheBalanceIsRefusedAndLeadsToPayments() throws Exception {
        openRoute(ROUTE);
        host.tap("cvPayment");
        host.tap("Безналичный расчёт");
        // The balance is 0, so a cashless order at any price is refused before anything reaches
        // the server.
        host.tap("btnMain");
        until("snackbar_text: Недостаточно средств на балансе");
        host.tap("Пополнить");
        assertTrue(host.screen(), host.current() instanceof PaymentsActivity);
        assertTrue(host.server.orders.orders.isEmpty());
    }

    @Test
    public void customerPriceRefusedByTheServerCanBeRetried() throws Exception {
        openRoute(ROUTE);
        // The keyboard actions are sent directly, and the button must show the typed 150.
        host.type("etCustomerPrice", "150");
        ((EditText) host.find("etCustomerPrice")).onEditorAction(EditorInfo.IME_ACTION_NEXT); // the keyboard's Next comes with no key event
        ((EditText) host.find("etCustomerPrice")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        until("btnMain: Заказать за 150 руб.");
        host.tap("btnMain");
        // The server refuses 150 as below the comfort minimum of 299.
        until("Ваша цена ниже минимальной по тарифу «Комфорт»: 299 ₽");
        host.tap("Повторить");
        until("btnMain: Заказать за ");
        ((EditText) host.find("etCustomerPrice")).setText("");
        host.type("etCustomerPrice", "350");

        JsonObject order = book();
        assertTrue(order.get("IsCustomerPrice").getAsBoolean());
        assertEquals(350.0, order.get("Cost").getAsDouble(), 0);
    }

    @Test
    public void failedCostingIsAskedAgain() throws Exception {
        host.server.outage = true;
        // `launch` is used rather than `openRoute`, because no price reaches the button while the
        // server is down.
        launch(ROUTE);
        until("tvErrorText: Не удалось рассчитать стоимость");
        host.server.outage = false;
        host.tap("tvRepeat");
        until("btnMain: Заказать за 299 руб.");
        assertFalse(host.screen().contains("tvErrorText"));
    }

    @Test
    public void comparisonLinkBringsItsCalculatedTariff() throws Exception {
        // Asks the server directly for a costing of the same two points as ROUTE and keeps the
        // costing id of the third tariff, index 2.
        String calccost = host.server.url() + "/handlers/api/api.ashx?q=calccost&userkey=" + key + "&Lat0=55.7569&Lon0=37.6138&Lat1=55.7646&Lon1=37.6056";
        int business;
        try (Response answer = new OkHttpClient().newCall(new Request.Builder().url(calccost).build()).execute()) {
            business = JsonParser.parseString(answer.body().string()).getAsJsonObject().getAsJsonArray("Tariffs").get(2).getAsJsonObject().get("CostCalculationId").getAsInt();
        }
        openRoute(ROUTE + "&id_calculation=" + business);
        until("tv_tariff_name: БИЗНЕС\n  tv_tariff_price: 599 руб.\n  tv_tariff_name: КОМФОРТ"); // its tariff, then the others
        until("btnMain: Заказать за 599 руб.");

        JsonObject order = book();
        // The booked order carries the linked costing id and tariff 3.
        assertEquals(business, order.get("CostCalculationId").getAsInt());
        assertEquals("3", order.getAsJsonObject("Tariff").get("ID").getAsString());
    }
}
