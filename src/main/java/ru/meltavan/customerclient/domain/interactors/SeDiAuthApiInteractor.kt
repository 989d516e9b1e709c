package ru.meltavan.customerclient.domain.interactors

import android.util.Log

import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import ru.meltavan.customerclient.data.network.apiproviders.SeDiAuthApiProvider
import ru.meltavan.customerclient.domain.models.sedi.customer.LoginInfo
import ru.meltavan.customerclient.domain.models.sedi.order.OrderOperationInfo

/**
 * class to read and update the customer profile
 */
class SeDiAuthApiInteractor
/**
 * creates interactor for profile requests

 * @property sediAuthApi - api interface for profile requests
 * *
 * @property authMap     - authorization parameters sent with each request
 */
internal constructor(private val sediAuthApi: SeDiAuthApiProvider.SeDiAuthApi, private val authMap : Map<String, String>) {

    // The response text is parsed as JSON and only its "LoginInfo" field is kept. With no
    // observeOn, items arrive on the io thread.
    fun getProfile(): Observable<LoginInfo>{
        return sediAuthApi.getProfile(authMap)
                .subscribeOn(Schedulers.io())
                .map { JSONObject(it) }
                .map {
                    // JSONObject.get throws JSONException when "LoginInfo" is absent, ending the
                    // stream with an error.
                    it.get("LoginInfo").toString()
                }
                .map {
                    Log.d("logininfo", it)
                    it
                }
                .map {
                    Gson().fromJson(it, LoginInfo::class.java)
                }

    }

    // The stored authMap is sent alongside the caller's profile parameters. Results arrive on the
    // io thread unless the caller adds observeOn.
    fun setProfile(profileParams : Map<String, String>) : Observable<OrderOperationInfo> {
        return sediAuthApi.setProfile(authMap, profileParams)
                .subscribeOn(Schedulers.io())
    }
}
