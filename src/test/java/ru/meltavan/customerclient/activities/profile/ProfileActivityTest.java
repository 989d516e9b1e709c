/*
 * Robolectric tests that drive the profile screen through the host helper inherited from AppTest.
 * Each test signs in, launches ProfileActivity, then types, taps and polls with until. Results are
 * checked on both sides: in the stub server's account record and in the values the app keeps in
 * Prefs. Several tests also confirm that no dialog is left showing. open is the shared entry
 * point, and it waits for the loaded name before any field is touched.
 */
package ru.meltavan.customerclient.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.meltavan.customerclient.AppTest;
import ru.meltavan.customerclient.activities.main.MainMapActivity;
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs;
import stubserver.Accounts;

public class ProfileActivityTest extends AppTest {
    /**
     * Returns an empty string when the view is not found, so polling conditions can run before the
     * layout exists without throwing.
     */
    private String text(String id) {
        TextView view = (TextView) host.find(id);
        return view == null ? "" : view.getText().toString().trim();
    }

    /**
     * The stub account starts with the name Тест, so waiting up to 5 s for it in the name field
     * proves the profile is loaded before a test edits it; registration adds the IsRegistration
     * extra.
     */
    private void open(String phone, boolean registration) throws Exception {
        signIn(phone);
        host.grant();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        if (registration) intent.putExtra("IsRegistration", true);
        host.launch(intent);
        until("the profile", () -> text("etUserName").equals("Тест"), 5000);
    }

    /** Registration: the saved profile signs in and opens the map; the app keeps the saved name and e-mail. */
    @Test
    public void savedProfileSignsInAndOpensMap() throws Exception {
        open("+79002220001", true);
        ((EditText) host.find("etUserName")).setText("");
        // The field was emptied just above, so it ends up holding exactly the new name rather than
        // the loaded one followed by it.
        host.type("etUserName", "Иван");
        host.type("etUserEmail", "ivan@example.com");
        ((Spinner) host.find("spnrGender")).setSelection(1);
        // DatePicker months count from zero, so updateDate(1990, 4, 21) below is 21 May, shown as
        // 21.05.1990.
        host.tap("tvBirthday");
        ((DatePicker) host.find("dpDate")).updateDate(1990, 4, 21);
        host.tap("btnDateConfirm");
        assertEquals("21.05.1990", text("tvBirthday"));
        host.tap("btnSave");
        until("the map", () -> host.current() instanceof MainMapActivity, 10000);
        Accounts.Account account = host.server.accounts.account("+79002220001");
        assertEquals("Иван", account.name);
        // Spinner position 1 reaches the server as gender false.
        assertFalse(account.gender);
        assertEquals("1990-05-21", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(account.birthday)));
        assertEquals("Иван", Prefs.getString("USER_NAME"));
        assertEquals("ivan@example.com", Prefs.getString("USER_EMAIL"));
    }

    /** With no profile at hand it is fetched and shown, and the progress goes away. */
    @Test
    public void fetchedProfileIsShown() throws Exception {
        // There is no open here: the server record is changed after sign-in and before launch, so
        // the e-mail and birthday shown can only come from a fresh fetch.
        signIn("+79002220002");
        Accounts.Account account = host.server.accounts.account("+79002220002");
        account.email = "maria@example.com";
        account.birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("1991-02-03").getTime();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        until("the profile", () -> text("etUserEmail").equals("maria@example.com"), 5000);
        assertEquals("03.02.1991", text("tvBirthday"));
        assertEquals("+79002220002", text("etUserPhone"));
        assertNull(host.dialog());
    }

    /** A picked photo goes to the crop screen; the cropped picture is stored and shown. */
    @Test
    public void croppedPhotoIsShown() throws Exception {
        open("+79002220004", false);
        Activity profile = host.current();
        host.tap("tvAddUserPhoto");
        // The picker intent is taken from the activity's started-for-result queue and answered
        // with a content URI, as a gallery would answer.
        Intent pick = shadowOf(profile).peekNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        host.settle();
        // The crop request is the last intent host.external recorded after the pick was handled.
        Intent crop = host.external.get(host.external.size() - 1);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap picture = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        // The cropped picture comes back as a Bitmap under the data extra.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        until("the photo", () -> ((ImageView) host.find("userPhoto")).getDrawable() != null, 3000);
        assertTrue(new File(profile.getFilesDir(), "userimage.png").length() > 0);
    }

    @Test
    public void shortNameIsRefused() throws Exception {
        open("+79002220003", false);
        ((EditText) host.find("etUserName")).setText("");
        host.type("etUserName", "Ив");
        host.tap("btnSave");
        // The short pause lets the toast appear; the server name must still be Тест, which shows
        // the two-letter name was never sent.
        host.waitFor(300);
        assertEquals("Проверьте, что поля заполнены верно", ShadowToast.getTextOfLatestToast());
        assertEquals("Тест", host.server.accounts.account("+79002220003").name);
        assertNull(host.dialog());
    }
}
