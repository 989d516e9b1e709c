package ru.meltavan.customerclient.data.mapperImpl

import ru.meltavan.customerclient.domain.mappers.Mapper
import ru.meltavan.customerclient.domain.models.NominatimResponce
import ru.meltavan.customerclient.domain.models.sedi.LatLong
import ru.meltavan.customerclient.newdatasharing._Point

class NominatimResponceToPointMapper: Mapper<NominatimResponce, _Point>{
    override fun map(input: NominatimResponce): _Point {
        val address = input.address

        val point = _Point()
        point.isChecked = true
        point.houseNumber = address.houseNumber ?: ""
        point.streetName = address.road ?: ""
        // A non-empty city wins over the state, e.g. state "Tatarstan", city "Kazan" gives
        // "Kazan"; with no city the state is used.
        point.cityName = if (address.city.isNullOrEmpty()) (address.state ?: "") else address.city
        point.countryName = address.country

        // With no road and no house number, the point is marked coordinates only.
        if (point.streetName.isEmpty())
            if (point.houseNumber.isEmpty())
                point.setCoordinatesOnly(true)

        point.setGeoPoint(LatLong(input.lat, input.lon))

//        ---- 'Russia' is always used as the country name -----
        point.countryName = "Russia"

        return point
    }
}
