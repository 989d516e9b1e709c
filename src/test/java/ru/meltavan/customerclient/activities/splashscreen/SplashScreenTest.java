package ru.meltavan.customerclient.activities.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.meltavan.customerclient.AppTest;
import ru.meltavan.customerclient.activities.main.MainMapActivity;
import ru.meltavan.customerclient.activities.mapview.DriverOnMapActivity;
import ru.meltavan.customerclient.activities.registration.Registration;
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs;

public class SplashScreenTest extends AppTest {
    private void launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** First start: the storage prompt, then the language, stored under LOCALE_CODE, then sign-in in that language. */
    @Test
    public void firstStartAsksStorageAndLanguageThenOpensRegistration() throws Exception {
        launch();
        assertTrue(host.screen().contains("Приложению нужен доступ к памяти устройства."));
        host.tap("Разрешить");
        host.grant();
        host.tap("English");
        assertEquals("en", Prefs.getString("LOCALE_CODE"));
        until("registration", () -> host.current() instanceof Registration, 5000);
        assertTrue(host.screen(), host.screen().contains("btnSend: Get code")); // shown in the chosen language
    }

    /** Refuses the storage permission as the system reports it; askAgain: the system would still show its prompt. */
    private void refuseStorage(boolean askAgain) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, askAgain);
        host.current().onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();
    }

    /** A refused storage permission brings the prompt back instead of going on, while the system would ask again. */
    @Test
    public void refusedStorageAsksAgain() throws Exception {
        launch();
        host.tap("Разрешить");
        refuseStorage(true);
        assertTrue(host.screen().contains("Приложению нужен доступ к памяти устройства."));
        assertFalse(host.screen().contains("English"));
    }

    /** Once the system asks no more (refused for good, or never granted on this Android), the start goes on to the language. */
    @Test
    public void storageRefusedForGoodGoesOn() throws Exception {
        launch();
        host.tap("Разрешить");
        refuseStorage(false);
        assertFalse(host.screen().contains("Приложению нужен доступ к памяти устройства."));
        host.tap("Русский");
        until("registration", () -> host.current() instanceof Registration, 5000);
    }

    /** Without a network the start offers Repeat, which goes on once the network is back. */
    @Test
    public void withoutNetworkRepeatGoesOnOnceConnected() throws Exception {
        signIn("+79005550002");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        startApp();
        assertTrue(host.screen().contains("Нет подключения к интернету"));
        host.tap("Повторить");
        assertTrue(host.screen().contains("Нет подключения к интернету"));
        shadowOf(cm).setActiveNetworkInfo(network);
        host.tap("Повторить");
        until("the map", () -> host.current() instanceof MainMapActivity, 5000);
    }

    /** Next start with an active order: its map opens over the main map and the splash is gone, so back lands on the map. */
    @Test
    public void activeOrderStartLeavesNoSplash() throws Exception {
        waitingOrder("+79005550004");
        startApp();
        until("the order's map", () -> host.current() instanceof DriverOnMapActivity, 10000);
        host.back();
        assertTrue(host.current() instanceof MainMapActivity);
        assertEquals(1, host.stack.size());
    }

    /** Next start, signed in: the login runs in the background and the map opens; the profile is kept. */
    @Test
    public void signedInStartLogsInAndOpensMap() throws Exception {
        signIn("+79005550003");
        host.server.accounts.account("+79005550003").email = "anna@example.com";
        host.server.accounts.account("+79005550003").name = "Анна (Аня)"; // a parenthesis in the login text
        startApp();
        until("the map", () -> host.current() instanceof MainMapActivity, 5000);
        until("the login", () -> Prefs.getString("USER_INFO").contains("anna@example.com"), 5000);
        assertEquals("anna@example.com", Prefs.getString("USER_EMAIL"));
        assertEquals("Анна (Аня)", Prefs.getString("USER_NAME"));
    }
}
