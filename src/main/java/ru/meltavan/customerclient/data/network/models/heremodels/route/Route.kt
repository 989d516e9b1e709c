package ru.meltavan.customerclient.data.network.models.heremodels.route

import com.google.gson.annotations.SerializedName

/**
 * The Route class
 */
data class Route(
        @SerializedName("shape") val shape: List<String>)
