/*
 * Tests of WebSocketService against the stub server, whose orders move through their statuses
 * every stepDelayMs once the app's socket is open. The tests watch notifications on the sedi
 * channel, the stub's sent e-mails and its open sockets, and finish when stopped shows the service
 * gone and no active orders left. One test feeds a raw frame to onMessage directly; another drops
 * the sockets to check that a new one is opened.
 */
package ru.meltavan.customerclient.data.network.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.meltavan.customerclient.AppTest;
import ru.meltavan.customerclient.domain.managers.ActiveOrdersManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebSocketServiceTest extends AppTest {

    private static List<Notification> notifications(String channel) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) if (n.getChannelId().equals(channel)) shown.add(n);
        return shown;
    }

    /** Starts the app with the user's orders placed and waits for its socket. */
    private void startWithSocket() throws Exception {
        startApp();
        // Both conditions are needed: the service registered with the host and exactly one socket
        // open on the stub server, within 20 s.
        until("the socket service", () -> host.services.containsKey(WebSocketService.class) && host.server.openSockets() == 1, 20000);
    }

    private boolean stopped() {
        // The service must be gone and ActiveOrdersManager must be empty; either one alone does
        // not count as done.
        return !host.services.containsKey(WebSocketService.class) && ActiveOrdersManager.INSTANCE.getActiveOrders().isEmpty();
    }

    @Test
    public void statusesBecomeNotificationsAndTheServiceStopsWhenTheOrderIsDone() throws Exception {
        int id = waitingOrder("+79005550001");
        startWithSocket();
        host.server.orders.stepDelayMs = 1000;
        Set<String> texts = new LinkedHashSet<>();
        // Texts are gathered on every poll, since each check sees only the notifications present
        // at that moment; the LinkedHashSet drops repeats and keeps their order.
        until("the order to end", () -> {
            for (Notification n : notifications("sedi")) texts.add(String.valueOf(n.extras.get(Notification.EXTRA_TEXT)));
            return stopped();
        }, 30000);
        for (String text : new String[]{"Водитель назначен и едет к вам", "Водитель в пути", "Поездка началась", "Заказ №" + id + " выполнен. Оцените поездку"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        assertTrue(host.server.emails.isEmpty()); // no e-mail is known
    }

    @Test
    public void eachFinishedOrderKeepsItsRatingNotification() throws Exception {
        String key = signIn("+79005550001");
        // An hour-long step delay holds both new orders still while they are placed and the first
        // is set to execute, so the first ends before the second once the delay drops to 700 ms.
        host.server.orders.stepDelayMs = 3_600_000;
        int first = placeOrder(key, 55.7569, 37.6138, 55.7511, 37.5957);
        int second = placeOrder(key, 55.7587, 37.6116, 55.7494, 37.5909);
        host.server.orders.orders.get(first).status = "execute"; // the first trip ends well before the second
        startWithSocket();
        host.server.orders.stepDelayMs = 700;
        List<PendingIntent> rate = new ArrayList<>();
        until("both orders to end", () -> {
            // Each distinct content intent is kept in arrival order, so index 0 belongs to the
            // first order to finish; the later finish must not cancel it.
            for (Notification n : notifications("sedi")) if (n.contentIntent != null && !rate.contains(n.contentIntent)) rate.add(n.contentIntent);
            return stopped();
        }, 30000);
        assertEquals(2, rate.size());
        for (int i = 0; i < 2; i++) {
            assertFalse(shadowOf(rate.get(i)).isCanceled());
            assertEquals(i == 0 ? first : second, shadowOf(rate.get(i)).getSavedIntent().getIntExtra(WebSocketService.Companion.getSUCCESSFULLY_FININISHED_ORDER(), -1));
        }
    }

    @Test
    public void aFinishedOrderMailsTheReceiptToTheUsersAddress() throws Exception {
        String key = signIn("+79005550001");
        api(key, "q=set_profile&firstname=Иван&email=ivan@example.com");
        host.server.orders.stepDelayMs = 3_600_000;
        host.server.mailTokenFailures = 1; // the mail service fails once, and the app asks again
        int id = placeOrder(key, 55.7569, 37.6138, 55.7511, 37.5957);
        startWithSocket();
        host.server.orders.stepDelayMs = 300;
        until("the receipt", () -> !host.server.emails.isEmpty(), 30000);
        // The failure counter back at zero shows the app asked for the mail token again after the
        // failed try.
        assertEquals(0, host.server.mailTokenFailures);
        JsonObject mail = host.server.emails.get(0);
        assertEquals("ivan@example.com", mail.getAsJsonArray("to").get(0).getAsJsonObject().get("email").getAsString());
        assertTrue(mail.get("subject").getAsString().contains("#" + id));
        // The receipt body arrives Base64-encoded and is decoded as UTF-8 before its values are
        // searched; the angle brackets around the driver's name make it match only as a whole
        // element's text.
        String html = new String(Base64.decode(mail.get("html").getAsString(), Base64.DEFAULT), StandardCharsets.UTF_8);
        for (String shown : new String[]{"Иван", "300.0", "Москва, Тверская улица, 1", "Москва, улица Арбат, 10", ">Сергей<", "Kia Rio"}) {
            assertTrue(shown + " in\n" + html, html.contains(shown));
        }
        until("the service to stop", this::stopped, 10000);
    }

    /** A frame that carries a message of another hub method before a status still shows the status. */
    @Test
    public void aStatusAfterAnotherHubMessageIsShown() throws Exception {
        int id = waitingOrder("+79005550001");
        startWithSocket();
        // The status JSON is written with escaped quotes because it travels as a string argument
        // inside the frame's JSON.
        String status = "{\\\"OrderId\\\":" + id + ",\\\"Status\\\":\\\"inway\\\"}";
        ((WebSocketService) host.services.get(WebSocketService.class).get()).onMessage("{\"C\":\"s-9\",\"M\":["
                + "{\"H\":\"customershub\",\"M\":\"Notify\",\"A\":[\"Notify\",\"{}\"]},"
                + "{\"H\":\"customershub\",\"M\":\"SetOrderStatus\",\"A\":[\"SetOrderStatus\",\"" + status + "\"]}]}");
        // Notifications are read with no wait, so the status must be shown within the onMessage
        // call itself.
        List<String> texts = new ArrayList<>();
        for (Notification n : notifications("sedi")) texts.add(String.valueOf(n.extras.get(Notification.EXTRA_TEXT)));
        assertTrue(texts.toString(), texts.contains("Водитель в пути"));
    }

    @Test
    public void aSilentSocketIsReplaced() throws Exception {
        String key = signIn("+79005550001");
        // An hour-long keep-alive and step delay mean nothing is sent on the socket, so only the
        // app's own detection of the silent connection can open the new socket within 45 s.
        host.server.keepAliveMs = 3_600_000;
        host.server.orders.stepDelayMs = 3_600_000;
        placeOrder(key, 55.7569, 37.6138, 55.7511, 37.5957);
        startWithSocket();
        host.server.dropSockets(); // the connection died without a word
        until("a new socket", () -> host.server.openSockets() == 1, 45000);
    }
}
