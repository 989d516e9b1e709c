package ru.meltavan.customerclient.domain.managers

import io.reactivex.Observable
import ru.meltavan.customerclient.domain.models.sedi.customer.LoginInfo

/**
 * Login, plus storage for the login info and the saved registration phone, both nullable.
 */
interface AuthManager
{
    fun login(apiKey: String, userKey: String, locale: String, phone: String): Observable<LoginInfo?>

    fun getAuthMap() : Map<String, String>

    fun setLoginInfo(loginInfo: LoginInfo?)

    fun getLoginInfo() : LoginInfo?

    fun setSavedRegistrationPhone(phone: String?)

    fun getSavedRegistrationPhone(): String?
}
