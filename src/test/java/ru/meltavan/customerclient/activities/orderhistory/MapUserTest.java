package ru.meltavan.customerclient.activities.orderhistory;

import com.google.gson.JsonParser;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;

import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.AppTest;
import ru.meltavan.customerclient.newdatasharing._Point;

import static org.robolectric.Shadows.shadowOf;

/** A signed-in user who starts the app and reaches the main map, and the steps such a user takes. */
public abstract class MapUserTest extends AppTest {
    protected static final String PHONE = "+79005550001";
    protected String key;

    /** Starts the app from the launcher, allows what it asks for and waits for the main map. */
    protected void openMap() throws Exception {
        startApp();
        host.waitFor(500);
        host.grant();
        until("btnMain: Далее");
    }

    /** Waits (at most 30 s: the machine may be busy) until the screen shows the text. */
    protected String until(String text) throws InterruptedException {
        until(text, () -> host.screen().contains(text), 30000);
        return host.screen();
    }

    /** Opens the main map's drawer from its toolbar button and taps one of its items. */
    protected void drawer(String item) throws InterruptedException {
        host.tap("Открыть меню");
        until(item, () -> host.find(item) != null, 20000);
        host.tap(item);
    }

    /** Chooses an item of the current screen's toolbar menu. */
    protected void menu(int item) {
        shadowOf(host.current()).clickMenuItem(item);
        host.settle();
    }

    /** Drags the main map so its pin stands at this point. */
    protected void center(double lat, double lon) {
        Map map = ((MapFragment) host.current().getFragmentManager().findFragmentById(R.id.map)).getMap();
        map.setCenter(new GeoCoordinate(lat, lon), Map.Animation.NONE);
    }

    /** Books a Moscow order as the app does (add_order with the user's key), with stops after the destination, and lets the driver stand-in finish it. */
    protected int finishedOrder(String street0, String house0, String street1, String house1, _Point... stops) throws Exception {
        host.server.orders.stepDelayMs = 50;
        String url = host.server.url() + "/handlers/api/api.ashx?q=add_order&apiKey=local&lang=ru&dateformat=iso&userkey=" + key
                + "&tariff=1&cost=300&ordertype=rush&city0=Москва&street0=" + URLEncoder.encode(street0, "UTF-8") + "&house0=" + house0
                + "&city1=Москва&street1=" + URLEncoder.encode(street1, "UTF-8") + "&house1=" + house1;
        for (int i = 0; i < stops.length; i++) {
            url += "&city" + (i + 2) + "=" + URLEncoder.encode(stops[i].getCityName(), "UTF-8")
                    + "&Lat" + (i + 2) + "=" + stops[i].getGeoPoint().getLat() + "&Lon" + (i + 2) + "=" + stops[i].getGeoPoint().getLon();
        }
        int id;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            id = JsonParser.parseString(response.body().string()).getAsJsonObject().get("ObjectID").getAsInt();
        }
        for (int i = 0; i < 300 && host.server.orders.orders.get(id).isActive(); i++) Thread.sleep(100);
        return id;
    }
}
