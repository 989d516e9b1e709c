/*
 * Holds a customer account balance as read by Gson.
 */
package ru.meltavan.customerclient.domain.models.sedi.customer

import com.google.gson.annotations.SerializedName

class Balance(@SerializedName("Currency") var currency: String = "\u20b1", @SerializedName("Credit") var credit: Double, @SerializedName("Value") var value: Double, @SerializedName("Locked") var locked: Double) {
    /**
     * Adds credit to value and subtracts locked funds: value 100, credit 50, locked 30 gives 120.
     */
    val balance: Double
        get() = this.value + this.credit - this.locked

}
