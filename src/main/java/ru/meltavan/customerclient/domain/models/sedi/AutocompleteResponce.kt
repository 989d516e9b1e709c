package ru.meltavan.customerclient.domain.models.sedi

import com.google.gson.annotations.SerializedName

/**
 * Gson maps each one-letter JSON key to the property of the same name.
 */
class  AutocompleteResponce(
    @SerializedName("n")
    val n: Int,
    @SerializedName("v")
    val v: String,
    @SerializedName("c")
    val c: String,
    @SerializedName("g")
    val g: Geo,
    @SerializedName("t")
    val t: String
)
