/*
 * Launches SupportActivity under Robolectric, checks that its WebView loads the Russian chat page
 * from the assets, and then calls the page's JavaScript bridge directly to imitate agent messages.
 * Posted notifications are read back through the NotificationManager shadow. After the sound
 * button is tapped, a second message must add no notification.
 */
package ru.meltavan.customerclient.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.meltavan.customerclient.AppTest;
import ru.meltavan.customerclient.presentation.utils.JivoSdk;

public class SupportActivityTest extends AppTest {
    /** The chat page loads; an agent's message posts a notification unless the sound is switched off. */
    @Test
    public void agentMessageNotifiesUnlessMuted() throws Exception {
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SupportActivity.class));
        WebView web = (WebView) host.find("wvJivo");
        assertEquals("file:///android_asset/html/index_ru.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset proves the loaded URL names a file that exists in the app's assets.
        // The stream is closed at once because only its existence matters.
        RuntimeEnvironment.getApplication().getAssets().open("html/index_ru.html").close();
        // The bridge is fetched under the name the activity registered with the WebView, so
        // calling onEvent stands in for the page's own script.
        JivoSdk.Bridge page = (JivoSdk.Bridge) shadowOf(web).getJavascriptInterface("JivoBridge");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        page.onEvent("agent.message", "Здравствуйте");
        // Runs work the bridge posted to the main looper before the notification list is read.
        host.settle();
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Здравствуйте", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        host.tap("ibSound");
        page.onEvent("agent.message", "Вы здесь?");
        host.settle();
        shown = shadowOf(manager).getAllNotifications();
        // The count stays at one and the text stays that of the first message, so the muted
        // message posted nothing.
        assertEquals(1, shown.size());
        assertEquals("Здравствуйте", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
