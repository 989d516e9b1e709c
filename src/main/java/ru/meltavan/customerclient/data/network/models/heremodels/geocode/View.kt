/*
 * One View entry, holding a _type string and its list of Result matches.
 */
package ru.meltavan.customerclient.data.network.models.heremodels.geocode

import com.google.gson.annotations.SerializedName

data class View(
    @SerializedName("_type")
    val _type: String,
    @SerializedName("Result")
    val result: List<Result>,
)
