package ru.meltavan.customerclient.domain.models.sedi

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys are single letters; SerializedName maps each onto the property below it.
 */
class  AutocompleteResponce(
    @SerializedName("n")
    val id: Int,
    @SerializedName("v")
    val label: String,
    @SerializedName("c")
    val city: String,
    @SerializedName("g")
    val geo: Geo,
    @SerializedName("t")
    val type: String
)
