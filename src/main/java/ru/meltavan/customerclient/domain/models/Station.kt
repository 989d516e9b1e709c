/*
 * Holds a named station with its coordinates, a string identifier and an integer order.
 */
package ru.meltavan.customerclient.domain.models

data class Station(
    val lat: Double,
    val lng: Double,
    val order: Int,
    val id: String,
    val name: String
)
