/*
 * Describes one route leg: its distance and duration, its start and end addresses and points, and
 * its ordered Steps list.
 */
package ru.meltavan.customerclient.domain.models

data class Legs(
    val distance: Distance,
    val duration: Duration,
    val end_address: String,
    val end_location: End_location,
    val start_address: String,
    val start_location: Start_location,
    val steps: List<Steps>,
    val traffic_speed_entry: List<String>,
    val via_waypoint: List<String>
)
