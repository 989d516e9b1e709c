/*
 * Builds a Retrofit client for the SignalR endpoints on port 9020 of the taxi host and passes the
 * user key unchanged as the Cookie header. In the SignalR protocol, negotiate (authorize here)
 * runs first, and start needs the connection token that negotiate returns.
 */
package ru.meltavan.customerclient.data.network.apiproviders

import com.google.gson.JsonElement
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import ru.meltavan.customerclient.domain.models.sedi.SignalRResponse

class SeDiWebSocketApiProvider {

    private val mRetrofit = Retrofit.Builder()
            .baseUrl(local("https://taxi-api.example:9020/"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()

    val seDiWebsocketApi: SeDiWebsocketApi
        get() = mRetrofit.create(SeDiWebsocketApi::class.java)

    interface SeDiWebsocketApi {

        // Retrofit percent-encodes each @Query value, so token and connectionData are passed as
        // plain text.
        @GET("signalr/start")
        fun start(@Header("Cookie") userkey: String, @Query("transport") transport: String, @Query("clientProtocol") clientProtocol: String, @Query("connectionToken") token: String, @Query("connectionData") connectionData: String): Observable<JsonElement>

        // The negotiate query is fixed in the path and already encoded, so only the Cookie header
        // varies between calls.
        @GET("signalr/negotiate?clientProtocol=1.5&connectionData=%5B%7B%22name%22%3A%22customershub%22%7D%5D")
        fun authorize(@Header("Cookie") userkey: String): Observable<SignalRResponse>

    }
}
