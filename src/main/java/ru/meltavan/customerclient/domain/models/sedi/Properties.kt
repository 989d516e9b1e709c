/*
 * One keyed property entry; fields without SerializedName map to JSON keys matching their own
 * names, such as Type.
 */
package ru.meltavan.customerclient.domain.models.sedi

import com.google.gson.annotations.SerializedName
import ru.meltavan.customerclient.newdatasharing.NameId

data class Properties(
    @SerializedName("Key") val key: String,
    val Type: String,
    val Required: Boolean,
    @SerializedName("Value") val value: NameId,
    val PropertyType: String,
    val SequenceNumber: Int,
    val iD: Int,
    @SerializedName("Name") val name: String
)
