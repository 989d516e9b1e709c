package ru.meltavan.customerclient.domain.models

import com.google.gson.annotations.SerializedName

/**
 * A geo object carries GeocoderMetaData, the collection GeocoderResponseMetaData; the other one
 * stays null.
 */
data class MetaDataProperty(
    @SerializedName("GeocoderMetaData")
    val geocoderMetaData: GeocoderMetaData,
    @SerializedName("GeocoderResponseMetaData")
    val geocoderResponseMetaData: GeocoderResponseMetaData
)
