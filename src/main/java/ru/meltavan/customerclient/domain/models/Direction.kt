/*
 * Holds geocoded waypoints, a list of Routes and a status string.
 */
package ru.meltavan.customerclient.domain.models

data class Direction (val geocoded_waypoints : List<Geocoded_waypoints>,
                      val routes : List<Routes>,
                      val status : String
)
