package ru.meltavan.customerclient.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ru.meltavan.customerclient.activities.orderhistory.MapUserTest;
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs;

@Config(qualifiers = "+h800dp") // a phone tall enough to show the whole menu
public class SettingsFragmentTest extends MapUserTest {
    /** Opens the settings from the map's menu, signed in, once the cards are known. */
    private void open(boolean withCard) throws Exception {
        signIn(PHONE);
        if (withCard) bindCard(PHONE);
        openMap();
        drawer("Настройки");
        SettingsFragment settings = (SettingsFragment) ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        until("the cards", () -> settings.mBankCards != null, 5000);
    }

    private String pick(String preference, String choice) {
        host.tap(preference);
        host.tap(choice);
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Values land under the keys and types the app reads; language and city say they need a restart. */
    @Test
    public void choicesAreStoredForTheApp() throws Exception {
        open(false);
        assertEquals("Город сменится после перезапуска приложения", pick("Город", "Москва"));
        assertEquals("1", Prefs.getString("SUBWAYSTATIONS_CITY"));
        assertEquals("Язык сменится после перезапуска приложения", pick("Язык", "English"));
        assertEquals("en", Prefs.getString("LOCALE_CODE"));
        host.tap("Только вибрация, без звука");
        assertTrue(Prefs.getBool("VIBRATION_NOTIFY"));
        pick("Способ оплаты", "Безналичный расчёт");
        assertEquals("1", Prefs.getString("DEFAULT_PAYMENT_METHOD"));
    }

    /** While the cards are unknown (their request failed), a choice other than the card is kept. */
    @Test
    public void nonCardChoiceIsKeptWithoutTheCards() throws Exception {
        signIn(PHONE);
        openMap();
        host.server.outage = true;
        drawer("Настройки");
        pick("Способ оплаты", "Безналичный расчёт");
        assertEquals("1", Prefs.getString("DEFAULT_PAYMENT_METHOD"));
    }

    @Test
    public void cardWithoutCardFallsBackToCash() throws Exception {
        open(false);
        assertEquals("Нет привязанной банковской карты", pick("Способ оплаты", "Привязанная карта"));
        assertEquals("0", Prefs.getString("DEFAULT_PAYMENT_METHOD"));
    }

    @Test
    public void cardWithACardIsKept() throws Exception {
        open(true);
        pick("Способ оплаты", "Привязанная карта");
        assertEquals("2", Prefs.getString("DEFAULT_PAYMENT_METHOD"));
    }
}
