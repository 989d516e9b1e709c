/*
 * Converts a geocoder result into a checked _Point. Null address parts become empty strings, and
 * the county stands in for a missing city. A point with no street and no house number is marked as
 * coordinates-only, and the display position always becomes its coordinates.
 */
package ru.meltavan.customerclient.data.mapperImpl

import ru.meltavan.customerclient.data.network.models.heremodels.geocode.Result
import ru.meltavan.customerclient.domain.mappers.Mapper
import ru.meltavan.customerclient.domain.models.sedi.LatLong
import ru.meltavan.customerclient.newdatasharing._Point

/**
 * Mapper for converting the Here geocoder [Result] into the [_Point]
 */
class HereGeocoderToPointMapper : Mapper<Result, _Point> {
    override fun map(input: Result): _Point {
        val location = input.location
        val point = _Point()
        point.isChecked = true
        point.houseNumber = location.address.houseNumber ?: ""
        point.streetName = location.address.street ?: ""
        point.cityName = location.address.city ?: ""
        point.countryName = location.address.country
        // When there is no city, the county fills cityName. If the county is null too, cityName
        // stays an empty string.
        if (point.cityName.isEmpty())
            point.cityName = location.address.county ?: ""
        if (point.streetName.isEmpty())
            // A point is marked coordinates-only only when both the street and the house number
            // are empty. A house number without a street does not set the flag.
            if (point.houseNumber.isEmpty())
                point.setCoordinatesOnly(true)

        point.setGeoPoint(LatLong(location.displayPosition.latitude, location.displayPosition.longitude))

//        ---- 'Russia' is always used as the country name -----
        point.countryName = "Russia"

        return point
    }
}
