/*
 * Exercises the favourites screen opened from the map drawer, with its addresses and routes tabs.
 * Favourites are either made through the map's save mode or written straight into the app's tables
 * with store(). Results are read from the screen dump and from row counts. point() builds the JSON
 * of one point, and the routes tests nest such points in a Points array with a name.
 */
package ru.meltavan.customerclient.activities.favorites;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.activities.orderhistory.MapUserTest;
import ru.meltavan.customerclient.data.database.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FavoriteActivityTest extends MapUserTest {

    /**
     * Each point has the same city, the same coordinates and Checked true; only the ID, street,
     * house and name differ.
     */
    private static String point(int id, String street, String house, String name) {
        return "{\"ID\":" + id + ",\"CityName\":\"Москва\",\"StreetName\":\"" + street + "\",\"HouseNumber\":\"" + house
                + "\",\"PointName\":\"" + name + "\",\"Checked\":true,\"GeoPoint\":{\"Lat\":55.7587,\"Lon\":37.6116}}";
    }

    /** Stores raw rows as the app keeps favourites: a table per kind, Gson JSON in "data". */
    private static DatabaseHelper<String> store(String table, String... rows) {
        // Opens the helper on the given table name at version 1 with Gson, the same way the app
        // opens its favourites store.
        DatabaseHelper<String> db = new DatabaseHelper<>(RuntimeEnvironment.getApplication(), table, 1, new com.google.gson.Gson());
        // Each row is passed as a bound parameter, so the quotes inside the JSON need no escaping
        // in the SQL.
        for (String row : rows) db.getWritableDatabase().execSQL("insert into " + table + " (data) values (?)", new Object[]{row});
        return db;
    }

    /** The routes tab's page. */
    private View routesPage() {
        // Relies on the routes page being the second child of the tab container.
        return ((ViewGroup) host.find("container")).getChildAt(1);
    }

    @Test
    public void addressIsSavedInSaveModeUnderAName() throws Exception {
        key = signIn(PHONE);
        openMap();
        drawer("Избранное");
        host.tap("fab"); // on the addresses tab
        until("btnMain: Сохранить адрес");
        center(55.7587, 37.6116);
        until("tvOrigin: Москва, Тверская улица, 7");
        host.tap("btnMain");
        // Confirming with an empty name is refused with a toast, so btnMain is tapped again to
        // reopen the name dialog.
        host.tap("button1"); // no name
        assertTrue(host.screen(), host.screen().contains("toast: Поле не может быть пустым"));
        host.tap("btnMain");
        host.type("et_route_name", "Работа");
        host.tap("button1");
        String screen = until("tv_favorite_address_header: Работа");
        assertTrue(screen, screen.contains("tv_favorite_address_header: Работа\n  tv_favorite_address_text: Москва, Тверская улица, 7\n"));
        // A fresh helper on the point table must count exactly one stored row.
        assertEquals(1, store("point").getCursor().getCount());
    }

    @Test
    public void routeIsSavedInSaveModeUnderAName() throws Exception {
        key = signIn(PHONE);
        openMap();
        drawer("Избранное");
        host.tap("Маршруты");
        // The fab is clicked inside the routes page rather than found by ID through host, because
        // the addresses page has a fab with the same ID.
        routesPage().findViewById(R.id.fab).performClick();
        host.settle();
        center(55.7569, 37.6138);
        until("tvOrigin: Москва, Тверская улица, 1");
        host.tap("btnMain");
        // The map button in the input panel hands the destination pick back to the map centre.
        host.tap("iv_map"); // the destination is picked on the map too
        center(55.7511, 37.5957);
        until("tvDestinations: улица Арбат, 10");
        host.tap("btnMain");
        until("btnMain: Сохранить маршрут");
        host.tap("btnMain");
        host.type("et_route_name", "Дача");
        host.tap("button1");
        String screen = until("tv_route_name: Дача");
        assertTrue(screen, screen.contains("tv_route_name: Дача\n  ib_clear_route: [Удалить]\n  tv_favorites_address_text: Москва, Тверская улица, 1\n  tv_favorites_address_text: Москва, улица Арбат, 10\n"));
    }

    @Test
    public void storedFavouritesArePickedAndDeleted() throws Exception {
        key = signIn(PHONE);
        DatabaseHelper<String> points = store("point", point(2, "Тверская улица", "7", "Работа"));
        // One route row holds two points with empty names under the route name Домой.
        DatabaseHelper<String> routes = store("route", "{\"Points\":[" + point(1, "Тверская улица", "1", "") + "," + point(9, "улица Арбат", "10", "") + "],\"name\":\"Домой\"}");
        openMap();
        drawer("Избранное");
        host.tap("Работа");
        // The trailing newline makes the match stop right after house 7.
        until("tvOrigin: Москва, Тверская улица, 7\n");

        drawer("Избранное");
        host.tap("btn_remove_favorite_address");
        host.tap("ib_clear_route");
        String screen = host.screen();
        // After the address and the route are both removed, neither name may remain on screen and
        // both tables must be empty.
        assertFalse(screen, screen.contains("Работа") || screen.contains("Домой"));
        assertEquals(0, points.getCursor().getCount());
        assertEquals(0, routes.getCursor().getCount());
    }

    @Test
    public void longRouteListShowsEachCardWithItsOwnPoints() throws Exception {
        key = signIn(PHONE);
        String[] rows = new String[9];
        // Nine routes; route i has point IDs i and i+20, so no two points share an ID. For
        // example, route 3 holds points 3 and 23.
        for (int i = 1; i <= 9; i++) rows[i - 1] = "{\"Points\":[" + point(i, "Улица " + i, "1", "") + "," + point(i + 20, "Конец " + i, "2", "") + "],\"name\":\"Маршрут " + i + "\"}";
        store("route", rows);
        openMap();
        drawer("Избранное");
        host.tap("Маршруты");
        RecyclerView list = routesPage().findViewById(R.id.rv_favorites_list);
        // Ten steps of 200 px scroll 2000 px down, with a 50 ms pause each time so rows are
        // rebound. The bottom card must then show its own two points.
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, 200);
            host.waitFor(50);
        }
        String screen = host.screen();
        assertTrue(screen, screen.contains("tv_route_name: Маршрут 9\n  ib_clear_route: [Удалить]\n  tv_favorites_address_text: Москва, Улица 9, 1\n  tv_favorites_address_text: Москва, Конец 9, 2\n"));
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, -200);
            host.waitFor(50);
        }
        screen = host.screen();
        // Back at the top, card 1 must show its own points and be followed directly by card 2, so
        // recycled rows keep no stale addresses.
        assertTrue(screen, screen.contains("tv_route_name: Маршрут 1\n  ib_clear_route: [Удалить]\n  tv_favorites_address_text: Москва, Улица 1, 1\n  tv_favorites_address_text: Москва, Конец 1, 2\n  tv_route_name: Маршрут 2\n"));
    }
}
