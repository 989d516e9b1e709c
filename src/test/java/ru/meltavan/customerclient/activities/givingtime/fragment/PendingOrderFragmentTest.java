/*
 * Tests the order-time picker opened from cvTime on the route screen. The date, hour and minute
 * wheels are set through host.pick, and the label in tvTimeInfo is read. book(), from RouteTest,
 * places the order and returns the JSON the server received, so the Date and IsRush fields can be
 * checked.
 */
package ru.meltavan.customerclient.activities.givingtime.fragment;

import android.widget.NumberPicker;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;

import ru.meltavan.customerclient.activities.orderdetails.RouteTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PendingOrderFragmentTest extends RouteTest {

    @Test
    public void timeSoonerThanFifteenMinutesIsRefusedOnce() throws Exception {
        openRoute(ROUTE);
        host.tap("cvTime");
        host.tap("ОК"); // the wheels stand at the current time
        assertEquals("Время подачи — не раньше чем через 15 минут", ShadowToast.getTextOfLatestToast());
        // A count of exactly one shows the refusal toast is raised once for a single OK.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(host.screen().contains("tvTimeInfo: Сейчас"));
    }

    @Test
    public void pickedTimeIsTheOrderTime() throws Exception {
        openRoute(ROUTE);
        host.tap("cvTime");
        host.pick("datePicker", 1); // tomorrow
        // Wheel index 10 on the hour wheel gives 10 o'clock.
        host.pick("timePicker", 10);
        host.pick("minutePicker", 6); // :30
        host.tap("ОК");
        String day = LocalDate.now().plusDays(1).toString();
        // The ISO date yyyy-MM-dd is cut into day (8–10), month (5–7) and year (0–4), giving the
        // dd.MM.yyyy label followed by 10:30.
        until("tvTimeInfo: " + day.substring(8, 10) + "." + day.substring(5, 7) + "." + day.substring(0, 4) + " 10:30");

        JsonObject order = book();
        // Only the prefix up to the minutes is checked, so the seconds may be anything.
        assertTrue(order.get("Date").getAsString(), order.get("Date").getAsString().startsWith(day + "T10:30:"));
        assertFalse(order.get("IsRush").getAsBoolean());
    }

    /** The minute wheel left as it opens (the slot at or below the current minute) is the minute ordered. */
    @Test
    public void minuteWheelLeftAsItOpensIsTheMinuteOrdered() throws Exception {
        openRoute(ROUTE);
        host.tap("cvTime");
        host.pick("datePicker", 1); // tomorrow
        NumberPicker minutes = (NumberPicker) host.find("minutePicker");
        // Reads the label of the minute wheel's current slot before OK is tapped.
        String shown = minutes.getDisplayedValues()[minutes.getValue()];
        host.tap("ОК");
        until("tvTimeInfo: " + LocalDate.now().plusDays(1).getDayOfMonth());

        String date = book().get("Date").getAsString();
        // In the ISO string yyyy-MM-ddTHH:mm, characters 14 to 16 are the minutes.
        assertEquals(date, shown, date.substring(14, 16));
    }

    @Test
    public void rushAfterAPickedTimeOrdersForNow() throws Exception {
        openRoute(ROUTE);
        host.tap("cvTime");
        host.pick("datePicker", 1);
        host.tap("ОК");
        host.tap("cvTime");
        host.tap("Как можно скорее");
        until("tvTimeInfo: Сейчас");

        JsonObject order = book();
        assertTrue(order.get("IsRush").getAsBoolean());
        // ISO strings with the same layout sort as times do, so the order date must be later than
        // one minute ago.
        assertTrue(order.get("Date").getAsString(), order.get("Date").getAsString().compareTo(LocalDateTime.now().minusMinutes(1).toString()) > 0);
    }
}
