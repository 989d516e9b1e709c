/*
 * Tests of the rating screen, opened either from the finished-order notification or directly with
 * an order id under WebSocketService's finished-order extra. Each test checks what reached the
 * stub server through the order's Rating JSON, or that the screen stayed open.
 */
package ru.meltavan.customerclient.activities.rating;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RatingBar;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.meltavan.customerclient.AppTest;
import ru.meltavan.customerclient.data.network.services.WebSocketService;
import ru.meltavan.customerclient.presentation.App;
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RatingActivityTest extends AppTest {

    /**
     * Reads the Rating object from the stub server's stored JSON for the order with this id.
     */
    private JsonObject rating(int id) {
        return host.server.orders.orders.get(id).json.getAsJsonObject("Rating");
    }

    /**
     * Returns the saved intent of the first posted notification that has a content intent, or
     * null. It serves both as the polling condition and as the intent to launch, as a tap on the
     * notification would.
     */
    private Intent rateNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) if (n.contentIntent != null) return shadowOf(n.contentIntent).getSavedIntent();
        return null;
    }

    @Test
    public void theFinishedOrderNotificationOpensTheRatingThatReachesTheServer() throws Exception {
        int id = waitingOrder("+79005550001");
        startApp();
        // The order's status steps are sped up only once the single socket is open, so the status
        // changes arrive while the app is connected.
        until("the socket", () -> host.server.openSockets() == 1, 20000);
        host.server.orders.stepDelayMs = 300;
        until("the order finished notification", () -> rateNotification() != null, 30000);
        host.launch(rateNotification());
        assertTrue(host.current() instanceof RatingActivity);
        ((RatingBar) host.find("ratingBar")).setRating(4);
        host.type("et_rating_comment", "Спасибо, всё хорошо");
        host.tap("btn_confirm_rating");
        until("the screen to close", () -> !(host.current() instanceof RatingActivity), 10000);
        assertEquals(4, rating(id).get("Rate").getAsInt());
        assertEquals("Спасибо, всё хорошо", rating(id).get("Comment").getAsString());
    }

    /** The server refuses the rating (an order it does not know): the user is told, and the screen stays to try again. */
    @Test
    public void refusedRatingIsToldAndTheScreenStays() throws Exception {
        String key = signIn("+79005550001");
        // blockingFirst holds the test until the login answers, so the screen starts with the
        // login already done.
        App.authManager.login(Prefs.getString("API_KEY"), key, "ru", "+79005550001").blockingFirst(); // as the splash does
        host.launch(new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class)
                .putExtra(WebSocketService.Companion.getSUCCESSFULLY_FININISHED_ORDER(), 999));
        host.pick("ratingBar", 5);
        host.tap("btn_confirm_rating");
        // String.valueOf turns a missing toast into the text null instead of throwing, so the poll
        // keeps going.
        until("the refusal", () -> "Не удалось сохранить оценку".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
        assertTrue(host.current() instanceof RatingActivity);
        assertNull(host.dialog());
    }

    @Test
    public void noStarsSendNothingAndCancelCloses() throws Exception {
        String key = signIn("+79005550001");
        int id = placeOrder(key, 55.7569, 37.6138, 55.7511, 37.5957);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class)
                .putExtra(WebSocketService.Companion.getSUCCESSFULLY_FININISHED_ORDER(), id));
        host.type("et_rating_comment", "Без звёзд");
        host.tap("btn_confirm_rating");
        // Confirming with no stars keeps the screen open; cancel then leaves the activity stack
        // empty, and the server's Rate is still 0.
        host.waitFor(500);
        assertTrue(host.current() instanceof RatingActivity);
        host.tap("btn_cancel_rating");
        assertTrue(host.stack.isEmpty());
        assertEquals(0, rating(id).get("Rate").getAsInt());
    }
}
