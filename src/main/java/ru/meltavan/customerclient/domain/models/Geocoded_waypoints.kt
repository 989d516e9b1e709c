/*
 * Holds one waypoint's geocoder status, place identifier and list of type strings.
 */
package ru.meltavan.customerclient.domain.models

data class Geocoded_waypoints (val geocoder_status : String,
                               val place_id : String,
                               val types : List<String>)
