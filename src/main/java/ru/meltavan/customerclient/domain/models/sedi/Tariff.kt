package ru.meltavan.customerclient.domain.models.sedi

import ru.meltavan.customerclient.newdatasharing.NameId

data class Tariff(
    val Cost: Int,
    val CostFull: Double,
    val IsMinimumCost: Boolean,
    val Cars: Int,
    val Discounts: List<String>,
    val Details: List<String>,
    val PrepaymentRequired: Boolean,
    val CostCalculationId: Int,
    val Currency: String,
    val ID: Int,
    val Name: String
) {
    /**
     * Joins Details with newlines and no trailing one, so ["a", "b"] gives "a\nb". An empty first
     * entry adds no separator.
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
     * ID is turned into a string for NameId.
     */
    fun getNameId(): NameId {
        return NameId(Name, ID.toString())
    }
}
