/*
 * Flattens the points of a route into request parameters. Each key ends with the point's index, so
 * the first point gives city0, street0 and so on. Empty strings, ids of zero or less, and invalid
 * coordinates are left out rather than sent blank.
 */
package ru.meltavan.customerclient.data.mapperImpl

import ru.meltavan.customerclient.domain.mappers.Mapper
import ru.meltavan.customerclient.newdatasharing._Route

/**
 * Mapper for converting [_Route] into the Map<String, String> of API addresses
 */
class RouteToAddressMapper: Mapper<_Route, Map<String, String>>{
    override fun map(input: _Route): Map<String, String> {
        val result = HashMap<String, String>()
        val array = input.points

        // For example, point 1 with id 12, city "Kazan" and valid coordinates gives addrid1=12,
        // city1=Kazan, Lat1 and Lon1.
        repeat(array.size){
            if(array[it].id > 0)
                result["addrid$it"] = "${array[it].id}"
            if(array[it].cityName.isNotEmpty()) result["city$it"] = array[it].cityName
            if(array[it].localityName.isNotEmpty()) result["locality$it"] = array[it].localityName
            if(array[it].streetName.isNotEmpty()) result["street$it"] = array[it].streetName
            if(array[it].houseNumber.isNotEmpty()) result["house$it"] = array[it].houseNumber
            // The flag is sent only when it is set, so its value is always "true".
            if(array[it].isCoordinatesonly) result["coordinatesonly$it"] = "${array[it].isCoordinatesonly}"

            if(array[it].geoPoint.toLatLong().isValid) {
                result["Lat$it"] = "${array[it].geoPoint.lat}"
                result["Lon$it"] = "${array[it].geoPoint.lon}"
            }
        }

//        This is a request to set the entrance of the first (0 address) of the route
        if(array[0].entranceNumber != -1)
            // Sent only when the entrance is not -1. Reading array[0] requires the route to have
            // at least one point.
            result["entrace"] = "${array[0].entranceNumber}"

        return result
    }
}
