/*
 * Root of the parsed tree, where each View entry holds Result matches.
 */
package ru.meltavan.customerclient.data.network.models.heremodels.geocode

import com.google.gson.annotations.SerializedName

data class Response(
    @SerializedName("View")
    val view: List<View>
)
