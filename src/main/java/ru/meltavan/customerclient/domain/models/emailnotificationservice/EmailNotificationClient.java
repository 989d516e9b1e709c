/*
 * Builds one Retrofit instance with Gson conversion and RxJava2 call adapters on a base URL
 * resolved through BaseUrlsKt.local. getSendpuseApi turns the nested interface into a callable
 * proxy, whose two POST methods return Observables of raw JSON. sendEmail takes the Authorization
 * header string on each call instead of storing it.
 */
package ru.meltavan.customerclient.domain.models.emailnotificationservice;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import ru.meltavan.customerclient.data.network.apiproviders.BaseUrlsKt;

public class EmailNotificationClient {

    private final String BASE_URL = BaseUrlsKt.local("https://api.sendpulse.com/"); // read per client: the replacement setting may change between runs
    private Retrofit retrofit;

    public EmailNotificationClient() {
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Each call creates a new proxy over the same Retrofit instance.
     */
    public SendpuseApi getSendpuseApi(){
        return retrofit.create(SendpuseApi.class);
    }

    public interface SendpuseApi{
        @POST("oauth/access_token")
        Observable<JsonObject> getToken(@Body AccessTokenRequest requestToken);

        @POST("smtp/emails")
        Observable<JsonObject> sendEmail(@Header("Authorization")String authHeader, @Body EmailSendpulse email);
    }
}
