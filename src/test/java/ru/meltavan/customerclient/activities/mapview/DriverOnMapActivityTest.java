/*
 * Drives the driver-tracking screen against the test server for an order still waiting for a car.
 * The screen is read through text views and by counting marker and polyline objects on the map
 * fragment. The main test follows the server through search, assigned driver, call, arrival, trip
 * and completion, with `stepDelayMs` raised so each status stays visible. The other tests cover a
 * map engine whose start fails, leaving before the first free-car request, and opening an order id
 * the user does not have.
 */
package ru.meltavan.customerclient.activities.mapview;

import android.content.Intent;
import android.widget.TextView;

import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapPolyline;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DriverOnMapActivityTest extends AppTest {

    /**
     * Returns -1 when another activity is on top, so a wait on this count stays false instead of
     * looking up a map fragment that screen lacks.
     */
    private long count(Class<? extends MapObject> type) {
        if (!(host.current() instanceof DriverOnMapActivity)) return -1;
        MapFragment map = (MapFragment) host.current().getFragmentManager().findFragmentById(R.id.map);
        return map.getMap().getMapObjects().stream().filter(type::isInstance).count();
    }

    /**
     * Matches a marker when both latitude and longitude lie within 1e-6 of the target. It has no
     * driver-screen guard, so call it only while that screen is current.
     */
    private boolean markerAt(double lat, double lon) {
        MapFragment map = (MapFragment) host.current().getFragmentManager().findFragmentById(R.id.map);
        return map.getMap().getMapObjects().stream().anyMatch(o -> o instanceof MapMarker
                && Math.abs(((MapMarker) o).getCoordinate().getLatitude() - lat) < 1e-6 && Math.abs(((MapMarker) o).getCoordinate().getLongitude() - lon) < 1e-6);
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void followsTheOrderFromTheSearchToItsEnd() throws Exception {
        waitingOrder("+79005550001");
        startApp();
        until("the driver screen", () -> host.current() instanceof DriverOnMapActivity, 10000);
        assertEquals("Поиск машины", text("tvStatus"));
        // The pickup alone is one marker (see the last test), so more than two means at least two
        // further markers are on the map.
        until("free cars near the pickup", () -> count(MapMarker.class) > 2, 20000);
        // The step delay is changed only once exactly one socket is open.
        until("the socket", () -> host.server.openSockets() == 1, 20000);
        host.server.orders.stepDelayMs = 2500; // each status stays long enough to be seen
        until("the driver", () -> host.screen().contains("tvDriverName: Сергей"), 20000);
        String screen = host.screen();
        for (String shown : new String[]{"tvDriverCar: белый Kia Rio", "tvCarNumber: А123ВС777", "Кондиционер", "Wi-Fi", "tvPrice: 300.0 ₽", "tvPayment: Наличные"}) {
            assertTrue(shown + " in\n" + screen, screen.contains(shown));
        }
        // The call button asks for confirmation; after "Да" the last outside intent must be a tel:
        // URI for the driver's number.
        host.tap("btnCall");
        host.tap("Да");
        assertEquals("tel:+79990000101", host.external.get(host.external.size() - 1).getDataString());
        // A polyline on the map shows a way to the pickup is drawn together with the arrival time.
        until("the arrival time and the way to the pickup", () -> host.screen().contains("Водитель приедет через:") && count(MapPolyline.class) > 0, 20000);
        // The status test comes first, so `markerAt` runs only while the driver screen is still
        // current.
        until("the trip to the destination", () -> text("tvStatus").equals("Поездка началась") && markerAt(55.7511, 37.5957), 20000);
        // Completion is checked only by the driver screen no longer being on top.
        until("the screen to close when the order is done", () -> !(host.current() instanceof DriverOnMapActivity), 20000);
    }

    @Test
    public void aMapEngineThatFailsToStartLeavesTheOrderShown() throws Exception {
        waitingOrder("+79005550001");
        // `initResult` is static and shared by every later test, so the finally block always
        // restores NONE.
        MapFragment.initResult = OnEngineInitListener.Error.UNKNOWN;
        try {
            startApp();
            until("the driver screen", () -> host.current() instanceof DriverOnMapActivity, 10000);
            host.waitFor(500);
            // Even with the map engine failing, the order's search status is filled in.
            assertEquals("Поиск машины", text("tvStatus"));
        } finally {
            MapFragment.initResult = OnEngineInitListener.Error.NONE;
        }
    }

    @Test
    public void closingTheScreenEndsTheSearchForFreeCars() throws Exception {
        waitingOrder("+79005550001");
        startApp();
        until("the driver screen", () -> host.current() instanceof DriverOnMapActivity, 10000);
        // The map is taken before leaving, so its objects can still be counted after the activity
        // closes.
        Map map = ((MapFragment) host.current().getFragmentManager().findFragmentById(R.id.map)).getMap();
        host.back(); // before the first free-car request, 3 s after the map is ready
        // Five seconds covers the 3 s point at which the first free-car request would have been
        // made.
        host.waitFor(5000);
        assertEquals(1, map.getMapObjects().stream().filter(MapMarker.class::isInstance).count()); // the pickup alone
    }

    @Test
    public void anOrderNoLongerActiveClosesTheScreen() throws Exception {
        signIn("+79005550001");
        // Order 4242 was never placed for this user, so the screen closes during launch, leaving
        // the stack empty and a load-error toast.
        host.launch(new Intent(RuntimeEnvironment.getApplication(), DriverOnMapActivity.class).putExtra("orderId", 4242));
        assertTrue(host.stack.isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.driveronmap_msg_order_load_error), String.valueOf(ShadowToast.getTextOfLatestToast()));
    }
}
