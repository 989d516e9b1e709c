/*
 * Tests the main map screen, started through the splash screen for a signed-in user with
 * permissions granted. The HERE Map is taken from the map fragment so tests can move its centre
 * and read its objects. The address lines are read as text. openMap fills the activity and map
 * fields, so every test calls it first. await polls a condition and gives up silently, so each
 * test asserts afterwards.
 */
package ru.meltavan.customerclient.activities.main;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.gms.location.LocationResult;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;
import com.here.android.mpa.mapping.MapPolyline;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.AppTest;
import ru.meltavan.customerclient.activities.favorites.FavoriteActivity;
import ru.meltavan.customerclient.activities.splashscreen.SplashScreen;
import ru.meltavan.customerclient.data.location.LocationService;
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMapActivityTest extends AppTest {
    private MainMapActivity activity;
    private Map map;

    /** A signed-in user starts the app; the map opens on the city centre and picks the origin there. */
    private void openMap() throws Exception {
        // Signs in before launch so the splash screen leads on to the map.
        signIn("+79001234567");
        host.grant();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        // The map counts as ready only when it is the current activity and the first origin lookup
        // has filled tvOrigin.
        await(() -> host.current() instanceof MainMapActivity && !text("tvOrigin").isEmpty());
        activity = (MainMapActivity) host.current();
        // The HERE MapFragment is a framework fragment, so it is found through getFragmentManager.
        map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 polls of 100 ms, about 10 s. The loop ends early once the condition holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) host.waitFor(100);
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void originByMovingMapDestinationByTypingShowsRouteAndDetails() throws Exception {
        openMap();
        // Animation.NONE moves the centre at once, so the origin lookup starts without waiting for
        // an animation.
        map.setCenter(new GeoCoordinate(59.9441, 30.3481), Map.Animation.NONE);
        await(() -> text("tvOrigin").equals("Санкт-Петербург, Литейный проспект, 24"));
        assertEquals("Санкт-Петербург, Литейный проспект, 24", text("tvOrigin"));

        host.tap("btnMain");
        host.type("etAddressInput", "Невс");
        // host.find returns null until the suggestion row is shown.
        await(() -> host.find("Россия, Санкт-Петербург, Невский проспект 28") != null);
        host.tap("Россия, Санкт-Петербург, Невский проспект 28");
        await(() -> text("btnMain").startsWith("Заказать за"));

        assertEquals("Невский проспект, 28", text("tvDestinations"));
        assertTrue(text("btnMain"), text("btnMain").startsWith("Заказать за"));
        assertTrue(map.getMapObjects().stream().anyMatch(o -> o instanceof MapPolyline));
        double lat = map.getCenter().getLatitude(), lon = map.getCenter().getLongitude();
        // The box excludes the original centre of 59.9441, 30.3481, which lies just above both
        // bounds. A centre inside the box shows the camera moved to fit the route.
        assertTrue("zoomed to the route: " + lat + "," + lon, lat > 59.9357 && lat < 59.944 && lon > 30.3258 && lon < 30.348);
    }

    @Test
    public void tappingTheOriginLineEditsTheOrigin() throws Exception {
        openMap();
        host.tap("tvOrigin");
        host.clear("etAddressInput");
        host.type("etAddressInput", "Лите");
        await(() -> host.find("Россия, Санкт-Петербург, Литейный проспект 57") != null);
        host.tap("Россия, Санкт-Петербург, Литейный проспект 57");
        await(() -> text("tvOrigin").contains("Литейный"));
        // A fixed 2.5 s wait lets the map finish moving to the new origin. The destination must
        // still be empty afterwards.
        host.waitFor(2500); // the map moves to the new origin: that move picks no destination

        assertEquals("Санкт-Петербург, Литейный проспект, 57", text("tvOrigin"));
        assertEquals("", text("tvDestinations"));
    }

    @Test
    public void myLocationCentresOnFixAndFillsOrigin() throws Exception {
        openMap();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.9441);
        fix.setLongitude(30.3481);
        // Feeds a fix straight into the LocationService callback, the way a fused location update
        // arrives.
        LocationService.INSTANCE.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        host.tap("btnMyLocation");
        await(() -> text("tvOrigin").equals("Санкт-Петербург, Литейный проспект, 24"));

        assertEquals("Санкт-Петербург, Литейный проспект, 24", text("tvOrigin"));
        assertEquals(59.9441, map.getCenter().getLatitude(), 1e-6);
    }

    @Test
    public void myLocationWithLocationOffAsksToTurnItOn() throws Exception {
        openMap();
        // Turns location off through the shadow, so My Location must show the dialog instead of
        // moving the map.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        host.tap("btnMyLocation");

        assertEquals("Геолокация выключена", ((TextView) host.find("tv_custom_header")).getText().toString());
        host.tap("button1");
        // The last intent sent outside must open the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.external.get(host.external.size() - 1).getAction());
    }

    @Test
    public void cityChoiceMovesMapAndIsStored() throws Exception {
        openMap();
        host.tap("llCitySelectionContainer");
        host.tapItem("Москва");

        assertEquals("МСК", text("tvCityNameShort"));
        // Choosing Москва stores "1" under SUBWAYSTATIONS_CITY and centres the map at latitude
        // 55.75396.
        assertEquals("1", Prefs.getString("SUBWAYSTATIONS_CITY"));
        assertEquals(55.75396, map.getCenter().getLatitude(), 1e-6);
    }

    @Test
    public void nextWithoutDestinationIsRefused() throws Exception {
        openMap();
        host.tap("btnMain");
        // Back closes the input panel with no destination chosen, so the second tap of btnMain is
        // refused.
        host.back();
        host.tap("btnMain");

        assertEquals("Маршрут задан неверно", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopsAreAddedUpToTheLimit() throws Exception {
        openMap();
        host.tap("ibAddAddress");
        // Adding a stop before any destination is refused with the same route toast.
        assertEquals("Маршрут задан неверно", ShadowToast.getTextOfLatestToast());

        host.tap("btnMain");
        String[] stations = {"Балтийский вокзал", "Витебский вокзал", "Ладожский вокзал", "Балтийский вокзал"};
        // The first station becomes the destination, and each later one is added after
        // ibAddAddress. Балтийский вокзал appears twice, so repeats are accepted.
        for (int i = 0; i < stations.length; i++) {
            if (i > 0) host.tap("ibAddAddress");
            host.tap("iv_train");
            host.tap(stations[i]);
        }
        // Splitting on → gives one part more than there are arrows: 3 arrows means 4 destinations
        // shown. One more ibAddAddress is then refused as too many points.
        assertEquals(3, text("tvDestinations").split("→").length - 1);

        host.tap("ibAddAddress");
        assertEquals("Слишком много точек в маршруте", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuCallsDispatcherAndOpensFavourites() throws Exception {
        openMap();
        shadowOf(activity).clickMenuItem(R.id.menu_call_to_dispatcher);
        host.settle();
        // The last intent sent outside must be a dial intent for the dispatcher's number.
        Intent dial = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+74950000000", dial.getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_go_to_favorites);
        host.settle();
        assertTrue(host.current() instanceof FavoriteActivity);
    }
}
