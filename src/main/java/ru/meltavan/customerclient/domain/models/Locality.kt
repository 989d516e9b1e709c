/*
 * Pairs a localityName string with its nested Thoroughfare object.
 */
package ru.meltavan.customerclient.domain.models

data class Locality(
    val localityName: String,
    val thoroughfare: Thoroughfare
)
