/*
 * Tests the address input panel over the map: transport lists of the current city, search after a
 * city change, favourites and latest addresses, and the map button. Unlike the map screen test,
 * openMap here does not sign in, so each test calls signIn first. Favourites are written through
 * the app's DatabaseHelper into the point table. Past orders are placed by calling the server's
 * API with OkHttp and then marked done before the map opens.
 */
package ru.meltavan.customerclient.activities.main.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.AppTest;
import ru.meltavan.customerclient.activities.main.MainMapActivity;
import ru.meltavan.customerclient.activities.splashscreen.SplashScreen;
import ru.meltavan.customerclient.data.database.DatabaseHelper;
import ru.meltavan.customerclient.domain.models.sedi.LatLong;
import ru.meltavan.customerclient.newdatasharing._Point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

public class AddressInputFragmentTest extends AppTest {
    /** Starts the app for the signed-in user; the map picks the origin at the city centre. */
    private void openMap() throws Exception {
        // Expects signIn to have run already; the splash screen takes the stored user on to the
        // map.
        host.grant();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        await(() -> host.current() instanceof MainMapActivity && !text("tvOrigin").isEmpty());
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 100 ms and returns silently on timeout, leaving the check to
        // the caller.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) host.waitFor(100);
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** Saves Гороховая улица, 2 as a favourite address under the name, where the app keeps favourites. */
    private static void saveFavourite(String name) {
        // The saved point is Гороховая улица, 2 in Санкт-Петербург at 59.9372, 30.311; the test
        // looks for it as the destination text.
        _Point point = new _Point("Санкт-Петербург", new LatLong(59.9372, 30.311), false);
        point.setStreetName("Гороховая улица");
        point.setHouseNumber("2");
        point.setPointName(name);
        // Uses the same table name, version and Gson as the app's favourites store, so the app
        // reads the row back as a _Point.
        new DatabaseHelper<_Point>(RuntimeEnvironment.getApplication(), "point", 1, new Gson()).save(point);
    }

    @Test
    public void transportListsOfTheCity() throws Exception {
        signIn("+79001234567");
        openMap();
        host.tap("btnMain");
        host.tap("iv_subway");
        assertEquals("Метро", text("tv_recyclerview_title"));
        assertNotNull(host.find("Метро Василеостровская"));

        host.tap("iv_airplane");
        assertEquals("Аэропорты", text("tv_recyclerview_title"));
        host.tap("Единый пассажирский терминал Пулково");
        // Picking an airport from the list fills the destination line.
        await(() -> !text("tvDestinations").isEmpty());
        assertEquals("Единый пассажирский терминал Пулково", text("tvDestinations"));
    }

    @Test
    public void searchFollowsTheChosenCity() throws Exception {
        signIn("+79001234567");
        openMap();
        host.tap("llCitySelectionContainer");
        host.tapItem("Москва");
        // Waits for the origin to be looked up again in the new city before the input panel is
        // opened.
        await(() -> text("tvOrigin").startsWith("Москва"));
        host.tap("btnMain");
        host.tap("iv_subway");
        await(() -> host.find("Метро Арбатская") != null);
        assertNotNull(host.find("Метро Арбатская"));

        host.type("etAddressInput", "Аэропорт Шер"); // HERE suggests addresses only, so the dispatch server's search answers
        await(() -> host.find("Аэропорт Шереметьево") != null);
        host.tap("Аэропорт Шереметьево");
        await(() -> text("tvDestinations").equals("Аэропорт Шереметьево"));
        assertEquals("Аэропорт Шереметьево", text("tvDestinations"));
    }

    @Test
    public void favouritesAndLatestAddressesAreListed() throws Exception {
        String userKey = signIn("+79001234567");
        // The API address carries the user key returned by signIn, so the order belongs to this
        // user.
        String api = host.server.url() + "/handlers/api/api.ashx?apiKey=test&lang=ru&dateformat=iso&userkey=" + userKey;
        // Places a rush order from Садовая улица, 12 to Литейный проспект, 57. The response is
        // closed unread, since only the server's record is needed.
        new OkHttpClient().newCall(new Request.Builder().url(api + "&q=add_order&tariff=1&ordertype=rush"
                + "&city0=Санкт-Петербург&street0=Садовая улица&house0=12&city1=Санкт-Петербург&street1=Литейный проспект&house1=57").build()).execute().close();
        // Every stored order is set to doneOk before the map opens.
        host.server.orders.orders.values().forEach(o -> o.status = "doneOk");
        saveFavourite("Работа");

        openMap();
        host.tap("btnMain");
        assertEquals(View.VISIBLE, host.find("ll_latest_addresses_container").getVisibility());
        assertNotNull(host.find("Санкт-Петербург, Литейный проспект, 57")); // the latest order's destination, first in its half of the panel
        host.tap("Работа");
        await(() -> !text("tvDestinations").isEmpty());
        assertEquals("Гороховая улица, 2", text("tvDestinations"));
    }

    /** More latest addresses than the panel holds: the favourites below them are still shown and picked. */
    @Test
    public void favouriteIsPickedBelowMoreLatestAddressesThanFit() throws Exception {
        String userKey = signIn("+79001234567");
        // Eight orders with the same two points make more latest-address rows than the panel
        // holds.
        for (int i = 0; i < 8; i++) placeOrder(userKey, 55.7569, 37.6138, 55.7511, 37.5957);
        host.server.orders.orders.values().forEach(o -> o.status = "doneOk");
        saveFavourite("Дом");

        openMap();
        host.tap("btnMain");
        assertEquals(View.VISIBLE, host.find("ll_latest_addresses_container").getVisibility());
        host.tap("Дом");
        await(() -> !text("tvDestinations").isEmpty());
        assertEquals("Гороховая улица, 2", text("tvDestinations"));
    }

    @Test
    public void mapButtonClosesSearchAndTheMapPicksTheDestination() throws Exception {
        signIn("+79001234567");
        openMap();
        host.tap("btnMain");
        host.tap("iv_map");
        // Gives the panel time to close before its visibility is read.
        host.waitFor(500);
        assertNotEquals(View.VISIBLE, host.find("flAddressInputContainer").getVisibility());

        MainMapActivity activity = (MainMapActivity) host.current();
        Map map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // With the input panel closed, moving the centre picks the destination. These coordinates
        // are expected to resolve to Садовая улица, 12.
        map.setCenter(new GeoCoordinate(59.9363, 30.3332), Map.Animation.NONE);
        await(() -> !text("tvDestinations").isEmpty());
        assertEquals("Садовая улица, 12", text("tvDestinations"));
    }
}
