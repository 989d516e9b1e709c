/*
 * Walks the main map's drawer through eight items, each paired with the simple class name of the
 * screen it should open. For each item the test taps it and waits for that screen. For history and
 * favourites it also checks the request code the map used when it started them for a result. It
 * then finishes the screen and waits until the map is on top again, because the next `drawer` call
 * taps the map's own toolbar button.
 */
package ru.meltavan.customerclient.activities.main.navigationview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import ru.meltavan.customerclient.activities.main.MainMapActivity;
import ru.meltavan.customerclient.activities.orderhistory.MapUserTest;

@Config(qualifiers = "+h800dp") // a phone tall enough to show the whole menu
public class NavigationViewHelperTest extends MapUserTest {
    /** The drawer leads to each screen; history and favourites answer the map under its request codes. */
    @Test
    public void drawerLeadsToEachScreen() throws Exception {
        signIn(PHONE);
        openMap();
        // The map activity is kept so its shadow can report what it started, and so the return to
        // it can be checked by identity.
        Activity map = host.current();
        String[][] items = {{"Профиль", "ProfileActivity"}, {"Активные заказы", "ActiveOrdersActivity"},
                {"История заказов", "OrderHistoryActivity"}, {"Избранное", "FavoriteActivity"},
                {"Платежи", "PaymentsActivity"}, {"Помощь", "HelpActivity"}, {"Поддержка", "SupportActivity"},
                {"Настройки", "SettingsActivity"}};
        for (String[] item : items) {
            drawer(item[0]);
            // The check compares simple class names, so renaming one of the screen classes makes
            // this wait time out after 5 s.
            until(item[1], () -> host.current().getClass().getSimpleName().equals(item[1]), 5000);
            // `peekNextStartedActivityForResult` reads the map's started-for-result intent without
            // consuming it.
            if (item[0].equals("История заказов"))
                assertEquals(MainMapActivity.GO_TO_HISTORY_CODE, shadowOf(map).peekNextStartedActivityForResult().requestCode);
            if (item[0].equals("Избранное"))
                assertEquals(MainMapActivity.FAVORITE_REQUEST_CODE, shadowOf(map).peekNextStartedActivityForResult().requestCode);
            // Finishing the opened screen is how each turn returns to the map.
            host.current().finish();
            until("the map again", () -> host.current() == map, 10000);
        }
    }
}
