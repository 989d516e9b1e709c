package ru.meltavan.customerclient.data.network.models.heremodels.route

import com.google.gson.annotations.SerializedName

/**
 * The Response class
 */
data class Response(
        @SerializedName("route") val route: List<Route>,
        @SerializedName("language") val language : String)
