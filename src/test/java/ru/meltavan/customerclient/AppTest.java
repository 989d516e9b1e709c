package ru.meltavan.customerclient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.IOException;

import launcher.AppHost;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs;

/** Runs the app on its host against a fresh replacement server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    protected AppHost host;

    @Before
    public void startHost() throws IOException {
        host = new AppHost();
    }

    @After
    public void stopHost() {
        host.close();
    }

    /** Signs a user in with the server's one-time code, as registration does, and stores the key where the app keeps it. */
    protected String signIn(String phone) throws IOException {
        OkHttpClient http = new OkHttpClient();
        String api = host.server.url() + "/handlers/api/api.ashx?apiKey=test&lang=ru&useragent=test&dateformat=iso";
        http.newCall(new Request.Builder().url(api + "&q=get_activation_key&phone=" + phone.replace("+", "%2B")).build()).execute().close();
        String code = host.server.lastCode(phone);
        try (Response response = http.newCall(new Request.Builder().url(api + "&q=activation_key&usertype=customer&Name=Тест&actKey=" + code).build()).execute()) {
            String cookie = response.headers("Set-Cookie").get(1);
            String key = cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';'));
            Prefs.setValue("USER_AUTH_KEY", key);
            Prefs.setValue("USER_PHONE", phone);
            Prefs.setValue("LOCALE_CODE", "ru");
            return key;
        }
    }
}
