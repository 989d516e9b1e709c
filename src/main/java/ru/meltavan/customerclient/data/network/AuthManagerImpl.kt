/*
 * Logs a customer into SeDi and keeps what later calls need. login saves the keys, locale and
 * phone, then turns the raw reply into a LoginInfo through a chain of maps and caches it. authMap
 * rebuilds request parameters from the saved fields.
 */
package ru.meltavan.customerclient.data.network

import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.Date

import org.json.JSONObject

import ru.meltavan.customerclient.data.network.apiproviders.SeDiAuthApiProvider
import ru.meltavan.customerclient.domain.managers.AuthManager
import ru.meltavan.customerclient.domain.models.sedi.customer.LoginInfo
import ru.meltavan.customerclient.systemextensions.DateTime
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

/**
 * Авторизация в SeDi.
 */
class AuthManagerImpl constructor(
        private val authAuthApi: SeDiAuthApiProvider.SeDiAuthApi,
        private val gson: Gson
) : AuthManager {



    /**
     * Set only when a subscriber receives the mapped result, not when login is called.
     */
    override var loginInfo: LoginInfo? = null
    var savedUserKey: String = ""
    var savedApiKey: String = ""
    var lang: String = ""
    override var savedRegistrationPhone: String? = ""

    override fun login(apiKey: String,
                       userKey: String,
                       locale: String,
                       phone: String): Observable<LoginInfo> {
        // Saved at call time, before the request runs, so authMap uses these keys even if the
        // request fails.
        savedApiKey = apiKey
        savedUserKey = userKey
        lang = locale
        savedRegistrationPhone = phone
        // The reply is not plain JSON: new Date(-5000) is rewritten to "-5000" so JSONObject can
        // parse it. A missing LoginInfo member makes get throw, which ends the stream with an
        // error.
        return authAuthApi.login(userKey, apiKey, locale)
                .map { it.replace(Regex("new Date\\((-?\\d+)\\)"), "\"\$1\"") }
                .observeOn(Schedulers.computation())
                .map { JSONObject(it) }
                .map { it.get("LoginInfo").toString() }
                .map { gson.fromJson(it, LoginInfo::class.java) }
                .map {
                    val millis = it.birthday ?: ""
                    if (millis.isNotEmpty()) {
                        val date = Date(millis.toLong())
                        it.birthday = DateTime(date).toString("yyyy-MM-dd'T'HH:mm:ss")
                    }
                    it
                }
                .map { loginInfo = it; Prefs.setValue("USER_NAME", it.name); Prefs.setValue("USER_EMAIL", it.email); it }
    }

    /**
     * Получение информации для авторизованных запросов
     */
    override val authMap: Map<String, String> get() {
        val result = HashMap<String, String>()
        result["userkey"] = savedUserKey
        result["apiKey"] = savedApiKey
        result["lang"] = lang
        result["dateformat"] = "iso"
        return result
    }
}
