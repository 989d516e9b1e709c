/*
 * Runs a two-step customer registration against the SeDi registration API: getSmsKey sends a phone
 * number, and getActivationCode sends a key and a name as a customer and builds a LoginInfo. The
 * activation response is not plain JSON, so a chain of map steps repairs it before parsing. After
 * parsing, the chain reformats the birthday and copies a user key out of a cookie that the
 * interceptor holds.
 */
package ru.meltavan.customerclient.domain.interactors

import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import ru.meltavan.customerclient.data.network.apiproviders.SeDiRegistrationApiProvider
import ru.meltavan.customerclient.domain.models.sedi.customer.LoginInfo
import ru.meltavan.customerclient.domain.models.sedi.order.OrderOperationInfo
import ru.meltavan.customerclient.systemextensions.DateTime
import java.util.Date

class SeDiRegisterApiInteractor(
    private val sediRegisterApi: SeDiRegistrationApiProvider.SeDiRegistrationApi,
    private val cookieInterceptor: SeDiRegistrationApiProvider.CookieInterceptor,
    private val lang: String,
    private val apiKey: String,
    private val userAgent: String
) {

    fun getSmsKey(phoneNumber: String): Single<OrderOperationInfo> {
        return sediRegisterApi.getSmsKey(phone = phoneNumber,
            lang = lang,
            apiKey = apiKey,
            userAgent = userAgent
        )
            .subscribeOn(Schedulers.io())
    }

    fun getActivationCode(smsKey: String, name: String): Observable<LoginInfo> {

        // The request runs on the io scheduler, and every map step below runs on the computation
        // scheduler.
        return sediRegisterApi.getActivationKey(
            key = smsKey,
            name = name,
            userType = "customer",
            lang = lang,
            apiKey = apiKey,
            userAgent = userAgent
        )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .map {
                var responce = it
                // This step strips quotes inside the StreetName value, which would otherwise end
                // the JSON string early. For StreetName":"Lenin "A" st", the text read up to the
                // first quote-comma is Lenin "A" st, and every copy of it becomes Lenin A st. If
                // the key is missing, substringAfter returns the whole text, so the length check
                // skips the step.
                val userInFormat = responce.substringAfter("StreetName\":\"")
                if (userInFormat.length != responce.length) {
                    val streetName =
                        userInFormat.substringBefore("\",")
                    responce =
                        responce.replace(streetName, streetName.replace("\"", ""))
                }
                responce
            }
            .map {
                // Turns date literals into JSON strings, e.g. new Date(123) becomes "123"; other
                // parentheses in the response stay as they are.
                it.replace(Regex("new Date\\((-?\\d+)\\)"), "\"\$1\"")
            }
            .map {
                JSONObject(it)
            }
            .map {
                // Gson receives only the nested LoginInfo object.
                it.get("LoginInfo").toString()
            }
            .map {
                Gson().fromJson(it, LoginInfo::class.java)
            }
            .map { loginInfo ->
                var birthday = loginInfo.birthday ?: ""
                if (birthday.isNotEmpty()) {
                    // A birthday in epoch milliseconds, such as "123" left by the date rewrite
                    // above, is formatted as yyyy-MM-dd'T'HH:mm:ss. Text that is not a number
                    // fails toLong and is kept as it was.
                    try {
                        val date = Date(birthday.toLong())
                        loginInfo.birthday = DateTime(date).toString("yyyy-MM-dd'T'HH:mm:ss")
                    } catch (e: Exception) {
                        loginInfo.birthday = birthday
                    }
                }
                loginInfo
            }
            .map {
                val cookies = cookieInterceptor.cookies
                // Entry 1 of the interceptor's cookies is read only after the response has
                // arrived. For key=abc; path=/ the userKey becomes abc. If the entry is null,
                // userKey is left unchanged.
                val userkey = cookies?.get(1)
                if (userkey != null) {
                    it.userKey = userkey.split(";")[0].split("=")[1]
                }
                it
            }
    }
}
