/*
 * Tests the active orders list, which the app opens at start when the user has several active
 * orders. A shared helper places two orders for one user: the first is let through to a driver
 * under a 1 s step delay, and the second is held in search by an hour-long delay. One test reads
 * both cards, opens the map from a card and cancels an order. The other makes the server refuse a
 * cancel because the order has already finished.
 */
package ru.meltavan.customerclient.activities.myorder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.AppTest;
import ru.meltavan.customerclient.activities.mapview.DriverOnMapActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActiveOrdersActivityTest extends AppTest {

    /** Two orders, the first one with a driver by now: the start shows both cards. */
    private int[] twoOrdersShown() throws Exception {
        String key = signIn("+79005550001");
        // A 1 s step lets the first order reach a driver within the 10 s wait that follows.
        host.server.orders.stepDelayMs = 1000;
        int first = placeOrder(key, 55.7569, 37.6138, 55.7511, 37.5957);
        until("a driver for the first order", () -> host.server.orders.orders.get(first).driver != null, 10000);
        // The hour-long delay is set before the second order is placed, so that order stays in
        // "Поиск машины" while the list is read.
        host.server.orders.stepDelayMs = 3_600_000;
        int second = placeOrder(key, 55.7587, 37.6116, 55.7494, 37.5909);
        startApp();
        until("the list of orders", () -> host.current() instanceof ActiveOrdersActivity, 20000);
        return new int[]{first, second};
    }

    @Test
    public void severalOrdersOpenTheListWhoseCardsOpenTheMapAndCancel() throws Exception {
        int[] id = twoOrdersShown();
        String screen = host.screen();
        for (String shown : new String[]{"ЗАКАЗ: " + id[0], "Москва, Тверская улица, 1", "Москва, улица Арбат, 10", "Kia Rio А123ВС777",
                "ЗАКАЗ: " + id[1], "Москва, Тверская улица, 7", "Москва, улица Арбат, 25", "300 ₽", "Поиск машины"}) {
            assertTrue(shown + " in\n" + screen, screen.contains(shown));
        }
        host.tap("ib_go_to_map");
        assertTrue(host.current() instanceof DriverOnMapActivity);
        assertEquals(id[0], host.current().getIntent().getIntExtra("orderId", -1));
        host.back();
        // With the map closed again, this cancels the first card, and the server's stored status
        // is checked afterwards.
        host.tap("ib_delete_order");
        host.tap("Да");
        until("only the other card", () -> host.dialog() == null && !host.screen().contains("ЗАКАЗ: " + id[0]) && host.screen().contains("ЗАКАЗ: " + id[1]), 10000);
        assertEquals("cancelled", host.server.orders.orders.get(id[0]).status);
    }

    @Test
    public void aCancelTheServerRefusesKeepsTheCard() throws Exception {
        int[] id = twoOrdersShown();
        // The status is changed on the server only after the list is shown, so the app still shows
        // the card when its cancel is refused.
        host.server.orders.orders.get(id[0]).status = "doneOk"; // finished meanwhile
        host.tap("ib_delete_order");
        host.tap("Да");
        String refused = RuntimeEnvironment.getApplication().getString(R.string.driveronmap_cancellation_not_possible);
        until("the refusal", () -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
        assertTrue(host.screen().contains("ЗАКАЗ: " + id[0]));
    }
}
