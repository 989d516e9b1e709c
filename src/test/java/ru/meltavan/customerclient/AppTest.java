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
            ru.meltavan.customerclient.presentation.App.IsAuth = true; // as PresenterRegistration does
            return key;
        }
    }

    /** Calls the dispatch API with a user's key, as the app (or, for cancel_order, a dispatcher) does; returns the body. */
    protected String api(String key, String query) throws IOException {
        String url = host.server.url() + "/handlers/api/api.ashx?apiKey=test&lang=ru&dateformat=iso&userkey=" + key + "&" + query;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    /** Places a rush order between two points (houses of data.json), as the app's booking does; returns its id. */
    protected int placeOrder(String key, double lat0, double lon0, double lat1, double lon1) throws IOException {
        String answer = api(key, "q=add_order&tariff=1&cost=300&ordertype=rush&Lat0=" + lat0 + "&Lon0=" + lon0 + "&Lat1=" + lat1 + "&Lon1=" + lon1);
        return com.google.gson.JsonParser.parseString(answer).getAsJsonObject().get("ObjectID").getAsInt();
    }

    /** Signs a user in and places an order between two Moscow houses that the stand-in driver leaves waiting; returns its id. */
    protected int waitingOrder(String phone) throws IOException {
        String key = signIn(phone);
        host.server.orders.stepDelayMs = 3_600_000;
        return placeOrder(key, 55.7569, 37.6138, 55.7511, 37.5957);
    }

    /** Binds a card to the user's account on the server, as a paid card bill does. */
    protected stubserver.Accounts.Card bindCard(String phone) {
        stubserver.Accounts.Card card = new stubserver.Accounts.Card();
        card.id = 77;
        card.service = "rfibank";
        card.name = "**** 7777";
        card.referenceId = "ref-77";
        host.server.accounts.account(phone).cards.add(card);
        return card;
    }

    /** Starts the app from the launcher, every permission granted. */
    protected android.app.Activity startApp() throws ClassNotFoundException {
        host.grant();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        return host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Lets time pass until the condition holds, for at most ms; fails with what was awaited. */
    protected void until(String what, java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); host.waitFor(100)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("waited " + ms + " ms for " + what + "\n" + host.screen());
        }
    }
}
