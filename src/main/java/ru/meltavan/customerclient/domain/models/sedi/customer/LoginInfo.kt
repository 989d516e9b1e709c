package ru.meltavan.customerclient.domain.models.sedi.customer

import com.google.gson.annotations.SerializedName
import ru.meltavan.customerclient.newdatasharing._Phone

/**
 * The customer's profile as the server sends it under "LoginInfo". userKey is not part of it: it
 * is filled from the sign-in cookie.
 */
class LoginInfo() {
    @SerializedName("Name")
    var name: String = ""
    @SerializedName("SecondName")
    var secondName: String = ""
    @SerializedName("Email")
    var email: String = ""
    @SerializedName("Birthday")
    var birthday: String? = null
    @SerializedName("Gender")
    var gender: Boolean = false
    @SerializedName("Phones")
    var phones: List<_Phone> = listOf()
    @SerializedName("Balance")
    var balance: Balance = Balance(credit = 0.0, value = 0.0, locked = 0.0)
    @SerializedName("Currency")
    var currency: String? = null
    @SerializedName("QiwiPaymentPhone")
    var qiwiPaymentPhone: String = ""
    var userKey: String = ""

    /**
     * A stand-in profile built from saved values; the phone becomes the only phone.
     */
    constructor(name: String, phone: String, email: String) : this() {
        this.name = name
        this.email = email
        this.phones = listOf(_Phone(phone, "MobilePersonal"))
    }
}
