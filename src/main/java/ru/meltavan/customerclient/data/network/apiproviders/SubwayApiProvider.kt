/*
 * Builds a Retrofit client on HH_BASE_URL that fetches Metropolitan data for a city and parses it
 * with Gson.
 */
package ru.meltavan.customerclient.data.network.apiproviders

import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import ru.meltavan.customerclient.domain.models.Metropolitan

class SubwayApiProvider {

    private val retrofit = Retrofit.Builder()
            .baseUrl(local(HH_BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    val subwayApi: SubwayApi
        get() = retrofit.create<SubwayApi>(SubwayApi::class.java)

    interface SubwayApi {
        // The key becomes the whole relative path. Retrofit percent-encodes it, so a slash inside
        // it does not add a path segment.
        @GET("{city}")
        fun geocode(@Path(value = "city") key: String): Observable<Metropolitan>
    }

}
