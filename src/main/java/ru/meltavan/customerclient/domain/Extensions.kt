/*
 * Builds the extra order-details map sent with cost calculations. It also parses one named field
 * of a JSON string into a type with Gson.
 */
package ru.meltavan.customerclient.domain

import com.google.gson.Gson

import org.json.JSONObject

import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.systemextensions.linq.QueryList

val Order.orderDetails: Map<String, String> get() {
    val orderDetails = mutableMapOf<String, String>()
    // If isRush is true the value is "rush"; otherwise it is "preliminary".
    val orderType = if (this.isRush) "rush" else "preliminary"
    orderDetails["ordertype"] = orderType

    if (this.referenceCardId.isNotEmpty()) {
        orderDetails["ReferenceCardID"] = this.referenceCardId
    }

    var specs = this.specs
    if (specs == null)
        specs = QueryList()

    if (specs.isNotEmpty()) {
        var specsDetailStr = ""

        for (nameId in specs) {
            if (nameId.id == "") {
                continue
            }
            // Spec ids are joined with commas and blank ids are skipped. For example, ids "3", ""
            // and "7" give "3,7".
            specsDetailStr = (if (specsDetailStr.isEmpty()) "" else "$specsDetailStr,") + nameId.id
        }

        if (specsDetailStr.isNotEmpty()) {
            orderDetails["specs"] = specsDetailStr
        }
    }

    return orderDetails
}

inline fun <reified T> getSeDiObjectFromString(data: String, gson: Gson, jsonObject: String): T {
    // The reified T supplies T::class.java. org.json's get throws if the key is absent.
    return gson.fromJson<T>(JSONObject(data).get(jsonObject).toString(), T::class.java)
}
