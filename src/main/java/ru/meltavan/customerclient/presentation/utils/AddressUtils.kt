/*
 * Converts one geocoder result, from either the Google or the Yandex response model, into a
 * _Point. Both converters fill in street, house, city and postal code, set coordinates, and fix
 * countryName to "Russia". Each sets checked and coordinatesOnly from the result's type: the
 * private type checks decide whether the result is a precise address or only a broad area such as
 * a city.
 */
package ru.meltavan.customerclient.presentation.utils

import ru.meltavan.customerclient.domain.models.Results
import ru.meltavan.customerclient.domain.models.YandexResponce
import ru.meltavan.customerclient.domain.models.sedi.LatLong
import ru.meltavan.customerclient.newdatasharing._Point

object AddressUtils {

    /**
     * Starts with checked true and clears it when any of the result's types is country-level or
     * city-level. For example, types ["locality","political"] give checked false.
     */
    fun convertGoogleResponseToPoint(result: Results): _Point {
        val point = _Point()
        point.checked = true

        // a whole country or city is not a checked address
        if (checkIsCountryOrCity(result.types)) {
            point.checked = false
        }

        // Only the first type of each component is matched, so types[0] must exist. When several
        // street-like components appear, the last one in the list wins.
        result.address_components.forEach { component ->
            when (component.types[0]) {
                "postal_code" -> {
                    point.postalCode = component.long_name
                }
                "street_number" -> {
                    point.houseNumber = component.long_name
                }
                "locality" -> {
                    point.cityName = component.long_name
                }
                "establishment",
                "point_of_interest",
                "route",
                "transit_station",
                "bus_station"
                    -> {
                    point.streetName = component.long_name
                }
            }
        }

        // Neither a street-like component nor a street_number set these fields, so the point can
        // only be located by its coordinates.
        if (point.streetName.isEmpty() && point.houseNumber.isEmpty()) {
            point.coordinatesOnly = true
        }
        val geometry = result.geometry.location

        point.setGeoPoint(LatLong(geometry.lat, geometry.lng))
        point.countryName = "Russia"

        return point
    }

    /**
     * Reads only the first featureMember, so the collection must be non-empty or an
     * IndexOutOfBoundsException is thrown. Unlike the Google path, checked stays true here.
     */
    fun convertYandexResponceToPoint(responce: YandexResponce): _Point {
        val point = _Point()
        point.checked = true

        val geoObjects = responce.response.geoObjectCollection.featureMember

        val geoData = geoObjects[0].geoObject.metaDataProperty.geocoderMetaData

        val components = geoData.address.components

        val properties = ArrayList<String>()

        // The geocoder kind is the only entry passed to checkIsCorrectAddress, so that single
        // value decides the branch below.
        properties.add(geoData.kind)

        point.postalCode = geoData.address.postal_code.toString()

        // pos holds longitude then latitude separated by a space. For example, "37.6 55.7" gives
        // latitude 55.7 and longitude 37.6, hence the swapped indices below.
        val positions = geoObjects[0].geoObject.point.pos.split(" ")

        val isCorrectedAddress = checkIsCorrectAddress(properties)

        val latitude = positions[1].toDouble()
        val longitude = positions[0].toDouble()

        point.setGeoPoint(LatLong(latitude, longitude))
        point.countryName = "Russia"

        if (isCorrectedAddress) {
            // Each component is destructured into its kind and name. Kinds other than street,
            // locality and house are ignored.
            components.forEach {
                val (kind, name) = it

                when (kind) {
                    "street" -> point.streetName = name
                    "locality" -> point.cityName = name
                    "house" -> point.houseNumber = name
                }
            }
        } else {
            // Any kind not in the address list, such as "locality", is treated as an area. The
            // city is taken from the last locality, area or province component in the list.
            point.coordinatesOnly = true
            //we have only locality names
            components.forEach { component ->
                val (kind, name) = component
                when (kind) {
                    "locality", "area", "province" -> point.cityName = name
                }
            }
        }


        return point
    }

    /**
     * Returns true as soon as any one type is in the list; an empty list returns false.
     */
    private fun checkIsCountryOrCity(properties: List<String>): Boolean {
        var isCountryOrCity = false
        properties.forEach {
            if (listOf("country", "political", "hydro", "province", "locality").contains(it))
                isCountryOrCity = true
        }
        return isCountryOrCity
    }

    /**
     * Returns true if any entry is a street-level or place kind; an empty list returns false.
     */
    private fun checkIsCorrectAddress(properties: List<String>): Boolean {
        var correct = false
        properties.forEach {
            if (listOf("street_address",
                            "establishment",
                            "street",
                            "house",
                            "point_of_interest",
                            "bus_station",
                            "transit_station")
                            .contains(it)) {
                correct = true
            }
        }
        return correct
    }
}
