/*
 * Groups one step's distance, duration, start and end points, polyline, HTML instruction text and
 * travel mode string.
 */
package ru.meltavan.customerclient.domain.models

data class Steps(
    val distance: Distance,
    val duration: Duration,
    val end_location: End_location,
    val html_instructions: String,
    val polyline: Polyline,
    val start_location: Start_location,
    val travel_mode: String
)
