package ru.meltavan.customerclient.domain.models.sedi

import ru.meltavan.customerclient.newdatasharing.NameId

data class Properties(
    val Key: String,
    val Type: String,
    val Required: Boolean,
    val Value: NameId,
    val PropertyType: String,
    val SequenceNumber: Int,
    val iD: Int,
    val Name: String
)
