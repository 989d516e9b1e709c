/*
 * Wraps one GeoObject, which Gson reads from the JSON key "GeoObject".
 */
package ru.meltavan.customerclient.domain.models

import com.google.gson.annotations.SerializedName

data class FeatureMember (@SerializedName("GeoObject") val geoObject : GeoObject
)
