/*
 * Application subclass that builds process-wide state at startup. onCreate sets up Prefs, stores
 * the API key, and creates the shared auth and order managers kept in static fields. It starts
 * location tracking only when both location permissions are already granted, and derives IsAuth
 * from the saved user auth key. It then optionally activates Yandex Metrica, routes RxJava global
 * errors to Crashlytics and replaces the default typefaces. The constructor records the instance,
 * so getInstance returns it even before onCreate, while the other statics are filled only once
 * onCreate has run.
 */
package ru.meltavan.customerclient.presentation;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.reactivex.plugins.RxJavaPlugins;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.data.location.LocationService;
import ru.meltavan.customerclient.data.network.AuthManagerImpl;
import ru.meltavan.customerclient.data.network.apiproviders.SeDiAuthApiProvider;
import ru.meltavan.customerclient.domain.managers.AuthManager;
import ru.meltavan.customerclient.domain.managers.OrderManager;
import ru.meltavan.customerclient.presentation.utils.FontsOverride;
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs;

public class App extends Application
{

    private static App instance;
    public static boolean IsAuth;
    public static AuthManager authManager;
    public static OrderManager orderManager;

    @Override
    public void onCreate()
    {
        super.onCreate();

         // Prefs is set up with this context before the static setValue and getString calls that
         // follow it.
         new Prefs(this);
         Prefs.setValue("API_KEY", getString(R.string.apiKey));

         authManager = new AuthManagerImpl(new SeDiAuthApiProvider().getSediAuthApi(), new Gson());
         orderManager = new OrderManager();

        // Listening starts only if coarse and fine location are both already granted; otherwise no
        // location service is started here.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)  &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
        )
        {
            LocationService.INSTANCE.initialize(this);
            LocationService.INSTANCE.startListener();
        }

        // A non-empty stored USER_AUTH_KEY marks the user as signed in; an empty value gives
        // false.
        IsAuth = !Prefs.getString("USER_AUTH_KEY").isEmpty();

        //Initialise Yandex Metrics
        if (getResources().getBoolean(R.bool.enableYandexMetrics)) {
            YandexMetricaConfig.Builder metricaBuilder = YandexMetricaConfig.newConfigBuilder(getString(R.string.YandexApiKey));
            YandexMetrica.activate(getApplicationContext(), metricaBuilder.build());
            YandexMetrica.enableActivityAutoTracking(this);
        }

        // Errors that RxJava cannot deliver to any subscriber go to Crashlytics.logException
        // instead of the default handler.
        RxJavaPlugins.setErrorHandler(Crashlytics::logException);

        overrideFont();
    }

    private void overrideFont() {
        FontsOverride.setDefaultFont(this, "DEFAULT", "font/maxima.otf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "font/maxima.otf");
        FontsOverride.setDefaultFont(this, "SERIF", "font/maxima.otf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "font/maxima.otf");
    }

    public App() {
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Below API 21 the platform does not load secondary dex files itself, so MultiDex.install
        // is needed only there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(this);
        }
    }

    public static App getInstance() {
        return instance;
    }


    /**
     * Фунция получения id по имени ресурса
     *
     * @param context родительский контекст
     * @param type    тип ресурса
     * @param res     имя ресурса
     * @return id или -1
     */
    public static int getResource(Context context, String type, String res) {
        // getIdentifier returns 0 when nothing matches, so type "drawable" with an unknown name
        // yields -1 rather than 0.
        int code = context.getResources().getIdentifier(res, type,
                context.getPackageName());
        return code == 0 ? -1 : code;
    }
}
