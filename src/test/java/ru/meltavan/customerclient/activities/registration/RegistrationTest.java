package ru.meltavan.customerclient.activities.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.meltavan.customerclient.AppTest;
import ru.meltavan.customerclient.activities.profile.ProfileActivity;
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs;

public class RegistrationTest extends AppTest {
    private static final String PHONE = "+79001234567";

    /** Opens sign-in as the splash screen does once the language is chosen, and asks for a code. */
    private String sendCode(String digits) throws Exception {
        Prefs.setValue("LOCALE_CODE", "ru");
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Registration.class));
        host.type("etInput", digits);
        host.tap("btnSend");
        until("the code field", () -> host.screen().contains("Введите код из СМС"), 5000);
        return host.server.lastCode(PHONE);
    }

    /** Phone in the mask, the SMS code typed digit by digit: the key is stored and the profile opens to register. */
    @Test
    public void phoneAndCodeSignIn() throws Exception {
        String code = sendCode("9001234567");
        Button send = (Button) host.find("btnSend");
        assertFalse(send.isEnabled());
        until("the countdown", () -> send.getText().toString().startsWith("Повторно через "), 3000);
        assertEquals(PHONE, ((TextView) host.find("tvLastEnteredPhone")).getText().toString());
        host.type("etInput", code);
        until("the profile", () -> host.current() instanceof ProfileActivity, 5000);
        assertTrue(host.current().getIntent().hasExtra("IsRegistration"));
        assertTrue(host.server.accounts.account(PHONE).userKeys.contains(Prefs.getString("USER_AUTH_KEY")));
    }

    /** The code sent again (btnSend, the same listener once the countdown is out) is sent once when typed and signs in. */
    @Test
    public void codeSentAgainSignsIn() throws Exception {
        String first = sendCode("9001234567");
        host.tap("btnSend");
        until("the resend's answer", () -> host.dialog() == null && !first.equals(host.server.lastCode(PHONE)), 5000);
        host.type("etInput", host.server.lastCode(PHONE));
        until("the profile", () -> host.current() instanceof ProfileActivity, 5000);
        host.waitFor(1000);
        assertNull("a second send of the code is refused", ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.accounts.account(PHONE).userKeys.contains(Prefs.getString("USER_AUTH_KEY")));
    }

    /** A returning user whose name has a parenthesis signs in on a new install: the profile opens with that name. */
    @Test
    public void returningUserSignsInWithTheStoredName() throws Exception {
        signIn(PHONE); // the earlier install
        host.server.accounts.account(PHONE).name = "Анна (Аня)";
        Prefs.setValue("USER_AUTH_KEY", "");
        String code = sendCode("9001234567");
        host.type("etInput", code);
        until("the profile", () -> host.current() instanceof ProfileActivity, 5000);
        assertEquals("Анна (Аня)", ((TextView) host.find("etUserName")).getText().toString());
        assertTrue(host.server.accounts.account(PHONE).userKeys.contains(Prefs.getString("USER_AUTH_KEY")));
    }

    @Test
    public void wrongNumberIsRefused() throws Exception {
        Prefs.setValue("LOCALE_CODE", "ru");
        host.launch(new Intent(RuntimeEnvironment.getApplication(), Registration.class));
        host.type("etInput", "90012");
        host.tap("btnSend");
        assertTrue(host.screen().contains("Неверный номер телефона"));
        assertNull(host.server.lastCode("+790012"));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        String code = sendCode("9001234567");
        host.type("etInput", code.equals("0000") ? "1111" : "0000");
        until("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Неверный код активации"), 5000);
        assertTrue(host.current() instanceof Registration);
        assertEquals("", Prefs.getString("USER_AUTH_KEY"));
    }
}
