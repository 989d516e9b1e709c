package ru.meltavan.customerclient.domain.models.sedi.order

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to an operation. objectId is the id of the object it made, e.g. the new
 * order's id.
 */
class OrderOperationInfo(
    @SerializedName("Success")
    val success: Boolean,
    @SerializedName("Message")
    val message: String,
    @SerializedName("ObjectID")
    val objectId: Int
)
