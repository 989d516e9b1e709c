package ru.meltavan.customerclient.data.network.models.heremodels.route

import com.google.gson.annotations.SerializedName

/**
 * The HereRouteResponce class
 */
data class HereRouteResponce(
        @SerializedName("response") val response: Response)
