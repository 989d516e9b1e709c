/*
 * Contract for phone-based login returning LoginInfo, plus stored login info, an auth string map
 * and a saved registration phone.
 */
package ru.meltavan.customerclient.domain.managers

import io.reactivex.Observable
import ru.meltavan.customerclient.domain.models.sedi.customer.LoginInfo

interface AuthManager
{
    fun login(apiKey: String, userKey: String, locale: String, phone: String): Observable<LoginInfo>

    val authMap : Map<String, String>

    var loginInfo : LoginInfo?

    var savedRegistrationPhone: String?
}
