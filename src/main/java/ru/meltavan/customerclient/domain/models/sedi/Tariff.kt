/*
 * Holds a tariff option read by Gson from capitalized JSON keys, and derives two views from it:
 * the detail lines as one text and a name/ID pair.
 */
package ru.meltavan.customerclient.domain.models.sedi

import com.google.gson.annotations.SerializedName
import ru.meltavan.customerclient.newdatasharing.NameId

data class Tariff(
    @SerializedName("Cost") val cost: Int,
    @SerializedName("CostFull") val costFull: Double,
    @SerializedName("IsMinimumCost") val isMinimumCost: Boolean,
    val Cars: Int,
    val Discounts: List<String>,
    val Details: List<String>,
    val PrepaymentRequired: Boolean,
    @SerializedName("CostCalculationId") val costCalculationId: Int,
    @SerializedName("Currency") val currency: String,
    val ID: Int,
    @SerializedName("Name") val name: String
) {
    /**
     * Separates Details with newlines, none leading or trailing: ["a", "b"] gives "a\nb", and an
     * empty list gives an empty string.
     */
    val stringDetails: String
        get() {
            if (this.Details.isEmpty()) {
                return ""
            }
            var result = ""
            for (detail in this.Details) {
                if (result.isNotEmpty()) {
                    result = "$result\n"
                }
                result = "$result$detail"
            }
            return result
        }

    /**
     * Pairs the name with ID rendered as a string.
     */
    val nameId: NameId
        get() = NameId(name, ID.toString())
}
