/*
 * Tests the order history screen, reached from the main map's drawer or from the address search's
 * history button. Orders are finished on the test server with `finishedOrder`. `pastOrder` copies
 * them into backdated finished orders and puts them directly into the server's store. The list is
 * read back as order ids from its adapter, and spinner choices are polled until the list matches
 * the expected ids. The tests cover periods, types, the stored history, copying an order onto the
 * map, saving a favourite route, the day against the last 24 hours in the phone's zone, and list
 * rows reused for another order.
 */
package ru.meltavan.customerclient.activities.orderhistory;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import it.sephiroth.android.library.picasso.Picasso;

import ru.meltavan.customerclient.data.database.daoimpl.HistoryDataDAO;
import ru.meltavan.customerclient.data.pointcollections.TransportCollection;
import ru.meltavan.customerclient.domain.models.sedi.order.Order;
import stubserver.Orders;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class OrderHistoryActivityTest extends MapUserTest {

    /** The ids of the orders the history list holds, in its order. */
    private List<Integer> listed() {
        // Ids are read from the adapter, not from the row views, so orders scrolled out of view
        // still count.
        ListView list = (ListView) host.find("oha_lvOrders");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((Order) list.getItemAtPosition(i)).getID());
        return ids;
    }

    /** Chooses a spinner item and waits for the list to become the expected one. */
    private List<Integer> after(String spinner, int position, List<Integer> expected) throws InterruptedException {
        ((Spinner) host.find(spinner)).setSelection(position);
        // Polls for up to 200 × 100 ms = 20 s, then returns the list as it stands, so a mismatch
        // fails in the caller's `assertEquals` with the actual ids.
        for (int i = 0; i < 200 && !listed().equals(expected); i++) host.waitFor(100);
        return listed();
    }

    /** A finished copy of an order, dated some days back, put in the server's store. */
    private int pastOrder(int of, int daysBack) {
        Orders.Order old = new Orders.Order();
        // The copy's id is 100 above the original's, so order 7 becomes 107.
        old.id = of + 100;
        old.accountId = host.server.accounts.account(PHONE).id;
        old.status = "doneOk";
        // The copy starts from a deep copy of the original's JSON, so changing its id and date
        // leaves the original unchanged.
        old.json = host.server.orders.orders.get(of).json.deepCopy();
        old.json.addProperty("ID", old.id);
        // The `L` keeps the day arithmetic in long: 25 days are 2,160,000,000 ms, beyond the int
        // range. The date is written without a zone, in the default time zone.
        old.json.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(System.currentTimeMillis() - daysBack * 86400000L));
        // The put holds the server's monitor, so it does not interleave with code that
        // synchronizes on the server.
        synchronized (host.server) {
            host.server.orders.orders.put(old.id, old);
        }
        return old.id;
    }

    @Test
    public void finishedOrdersOfThePeriodAreListedWithTheirRouteImage() throws Exception {
        key = signIn(PHONE);
        // An airport point adds a third part to the route text that is checked below.
        int recent = finishedOrder("Тверская улица", "1", "улица Арбат", "10", TransportCollection.getAirportPoints("1").get(0));
        int old = pastOrder(recent, 20);
        openMap();
        drawer("История заказов");
        String screen = until("loh_tvOrderId: " + old);
        assertTrue(screen, screen.contains("tv_route: Москва, Тверская улица, 1 -> Москва, улица Арбат, 10 -> Аэропорт Шереметьево\n"));
        assertTrue(screen, screen.contains("loh_tvOrderStatus: Заказ благополучно завершён"));
        // The 20-day-old order is listed before the recent one.
        assertEquals(asList(old, recent), listed());
        // The route image is saved in the app's files directory under the order id, and waited for
        // up to 20 s.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), String.valueOf(old));
        for (int i = 0; i < 200 && image.length() == 0; i++) host.waitFor(100);
        assertTrue("route image of the shown order", image.length() > 0);

        // Period position 1 keeps a week, which drops the 20-day-old order.
        assertEquals(asList(recent), after("spnrPeriod", 1, asList(recent))); // a week
        assertEquals(asList(old, recent), after("spnrPeriod", 0, asList(old, recent))); // a month again, each order once
        // After the month is chosen again, the history database still holds two rows, not one per
        // load.
        assertEquals(2, new HistoryDataDAO<Order>(RuntimeEnvironment.getApplication(), OrderHistoryActivity.Companion.getDATABASE_HISTORY(), 1, new Gson()).getAll().getCount()); // and stored once
    }

    @Test
    public void typeKeepsOnlyTheChosenStatuses() throws Exception {
        key = signIn(PHONE);
        int done = finishedOrder("Тверская улица", "1", "улица Арбат", "10");
        int cancelled = pastOrder(done, 1);
        // The copy is marked cancelled on the server after it is made, so the two orders differ by
        // status only.
        host.server.orders.orders.get(cancelled).status = "cancelled";
        openMap();
        drawer("История заказов");
        until("loh_tvOrderId: " + cancelled);
        assertEquals(asList(done), after("spnrType", 1, asList(done))); // done
        assertEquals(asList(cancelled), after("spnrType", 2, asList(cancelled))); // cancelled
    }

    @Test
    public void copiedOrderFillsTheMapRouteFromTheAddressSearch() throws Exception {
        key = signIn(PHONE);
        int id = finishedOrder("Тверская улица", "7", "улица Арбат", "25");
        openMap();
        // The map starts at a Saint Petersburg origin, so the filled route below must come from
        // the copied order.
        until("tvOrigin: Санкт-Петербург");
        host.tap("btnMain");
        host.tap("История"); // the clock button of the address search
        until("loh_tvOrderId: " + id);
        // The long tap opens the row's menu, from which the order is repeated.
        host.longTap("loh_tvOrderId");
        host.tapItem("Повторить заказ");
        String screen = until("btnMain: Заказать за");
        assertTrue(screen, screen.contains("tvOrigin: Москва, Тверская улица, 7\n"));
        // The destination line shows the street and house without the city.
        assertTrue(screen, screen.contains("tvDestinations: улица Арбат, 25\n"));
    }

    @Test
    public void routeSavedFromHistoryIsAFavouriteToPick() throws Exception {
        key = signIn(PHONE);
        int id = finishedOrder("Тверская улица", "1", "улица Арбат", "10");
        openMap();
        drawer("История заказов");
        until("loh_tvOrderId: " + id);
        host.longTap("loh_tvOrderId");
        host.tapItem("Сохранить как мой маршрут");
        host.type("et_route_name", "Домой");
        // `button1` is the dialog's positive button, which saves the route name.
        host.tap("button1");
        host.back();
        // The favourites are opened from the map's toolbar menu after going back to the map.
        menu(ru.meltavan.customer.prize.R.id.menu_go_to_favorites);
        host.tap("Маршруты");
        String screen = until("tv_route_name: Домой");
        assertTrue(screen, screen.contains("tv_route_name: Домой\n  ib_clear_route: [Удалить]\n  tv_favorites_address_text: Москва, Тверская улица, 1\n  tv_favorites_address_text: Москва, улица Арбат, 10\n"));
        host.tap("Домой");
        screen = until("btnMain: Заказать за");
        assertTrue(screen, screen.contains("tvOrigin: Москва, Тверская улица, 1\n"));
    }

    /** The last 24 hours reach back into yesterday; the day starts at midnight. */
    @Test
    public void lastTwentyFourHoursReachIntoYesterdayUnlikeTheDay() throws Exception {
        TimeZone zone = TimeZone.getDefault(); // the phone's zone is set so that it is about noon: yesterday's order then lies before today at any hour
        // The offset in minutes is 720 minus the minutes since UTC midnight, which puts local time
        // at about noon. At 15:00 UTC that gives -180, so -3 h and 12:00 locally; at 02:00 UTC it
        // gives +600, so +10 h and again 12:00.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) (720 - System.currentTimeMillis() / 60000 % 1440) * 60)));
        try {
            key = signIn(PHONE);
            int recent = finishedOrder("Тверская улица", "1", "улица Арбат", "10");
            int yesterday = pastOrder(recent, 1);
            // The copy is dated 24 h minus 10 min ago, formatted in the noon zone set above. That
            // places it inside the last 24 hours but before local midnight.
            host.server.orders.orders.get(yesterday).json.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(System.currentTimeMillis() - 86400000L + 600000L));
            openMap();
            drawer("История заказов");
            until("loh_tvOrderId: " + yesterday);
            // Period position 2, the day, starts at midnight and so leaves out yesterday's order.
            assertEquals(asList(recent), after("spnrPeriod", 2, asList(recent))); // the day
            assertEquals(asList(yesterday, recent), after("spnrPeriod", 3, asList(yesterday, recent))); // the last 24 hours
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A row the list shows again for another order keeps nothing of the order it showed before. */
    @Test
    public void rowShownAgainForAnotherOrderHasNoFormerDriverRatingOrImage() throws Exception {
        key = signIn(PHONE);
        int done = finishedOrder("Тверская улица", "1", "улица Арбат", "10");
        int cancelled = pastOrder(done, 1);
        host.server.orders.orders.get(cancelled).status = "cancelled";
        // The done order gets a rating of 5, so a reused row would show a former rating if it kept
        // one.
        api(key, "q=set_rating&orderid=" + done + "&rate=5");
        host.server.nextMapImageDelayMs = 5000; // the first row's image comes late
        openMap();
        drawer("История заказов");
        until("loh_tvOrderId: " + cancelled);
        // Switching to type 1 makes the row that showed the cancelled order show the done one.
        after("spnrType", 1, asList(done)); // the cancelled order's row shows the done one
        ImageView image = (ImageView) host.find("historyImage");
        until("the done order's image", () -> image.getDrawable() instanceof BitmapDrawable, 20000);
        assertTrue(host.screen(), host.screen().contains("rb_rating: [5.0 of 5]"));
        // The wait gives the delayed image time to arrive, so a row still bound to the old request
        // would show it by now.
        host.waitFor(6000); // the cancelled order's image is answered meanwhile
        ImageView own = new ImageView(host.current());
        own.layout(0, 0, image.getWidth(), image.getHeight());
        // The done order's file is loaded at the same size; `assertSame` passes when both views
        // hold the same cached bitmap.
        Picasso.with(host.current()).load("file://" + new File(RuntimeEnvironment.getApplication().getFilesDir(), String.valueOf(done))).fit().into(own);
        assertSame(((BitmapDrawable) own.getDrawable()).getBitmap(), ((BitmapDrawable) image.getDrawable()).getBitmap());

        after("spnrType", 2, asList(cancelled)); // and the done order's row the cancelled one
        String screen = host.screen();
        // The cancelled order's row must show none of the rating, rating hint, driver or tariff
        // views left from the done order.
        assertFalse(screen, screen.contains("rb_rating") || screen.contains("tv_rating_hint") || screen.contains("tv_driver_name") || screen.contains("tv_tariff"));
    }
}
