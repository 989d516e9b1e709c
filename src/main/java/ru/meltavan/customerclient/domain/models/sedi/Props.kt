/*
 * List of Properties with an id, read from the Properties JSON key.
 */
package ru.meltavan.customerclient.domain.models.sedi

import com.google.gson.annotations.SerializedName

 data class Props(
    @SerializedName("Properties") val properties: List<Properties>,
    val iD: Int
)
