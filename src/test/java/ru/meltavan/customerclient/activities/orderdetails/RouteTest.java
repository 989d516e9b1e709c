package ru.meltavan.customerclient.activities.orderdetails;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import ru.meltavan.customerclient.AppTest;
import ru.meltavan.customerclient.activities.mapview.DriverOnMapActivity;
import ru.meltavan.customerclient.activities.splashscreen.SplashScreen;
import stubserver.Orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A signed-in user who opens a route from a link and gets the order details for it. */
public abstract class RouteTest extends AppTest {
    /** Тверская 1 to Тверская 18: 1 km, so every tariff costs its minimum. */
    protected static final String ROUTE = "cab://order?from=55.7569,37.6138&to=55.7646,37.6056"
            + "&from_str=Москва, Тверская улица, 1&to_str=Москва, Тверская улица, 18";
    protected static final String PHONE = "+79001234567";
    protected String key;

    @Before
    public void signedIn() throws IOException {
        key = signIn(PHONE);
        host.grant();
    }

    /** Starts the app with the link as the system does, and waits until a price stands on the main button. */
    protected void openRoute(String link) throws Exception {
        launch(link);
        until("btnMain: Заказать за ");
    }

    protected void launch(String link) throws ClassNotFoundException {
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), SplashScreen.class));
    }

    protected void until(String shown) throws InterruptedException {
        until(shown, () -> host.screen().contains(shown), 10000);
    }

    /** Taps the main button, waits for the driver screen and returns the order the server took, as it lists it. */
    protected JsonObject book() throws InterruptedException {
        host.tap("btnMain");
        for (int i = 0; i < 100 && !(host.current() instanceof DriverOnMapActivity); i++) host.waitFor(100);
        assertTrue(host.screen(), host.current() instanceof DriverOnMapActivity);
        Orders.Order stored = host.server.orders.orders.values().iterator().next();
        assertEquals(stored.id, host.current().getIntent().getIntExtra("orderId", -1));
        return host.server.orders.toJson(stored);
    }
}
