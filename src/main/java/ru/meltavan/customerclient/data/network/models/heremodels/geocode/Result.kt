/*
 * One match within a View: Gson reads its relevance score, its match level and type strings, and
 * the matched Location.
 */
package ru.meltavan.customerclient.data.network.models.heremodels.geocode

import com.google.gson.annotations.SerializedName

data class Result(
    @SerializedName("Relevance")
    val relevance: Double,
    @SerializedName("MatchLevel")
    val matchLevel: String,
    @SerializedName("MatchType")
    val matchType: String,
    @SerializedName("Location")
    val location: Location,
)
