package ru.meltavan.customerclient.data.mapperImpl

import ru.meltavan.customerclient.data.network.models.heremodels.autocomplete.SuggestionsItem
import ru.meltavan.customerclient.domain.mappers.Mapper
import ru.meltavan.customerclient.newdatasharing._Point

/**
 * Mapper for converting the Here [SuggestionsItem] into the [_Point]
 */
class SuggestionItemToPointMapper : Mapper<SuggestionsItem, _Point>{
    override fun map(input: SuggestionsItem): _Point {
        // The city is removed from the label wherever it occurs, leaving separators, e.g. "Kazan,
        // Baumana 5" gives ", Baumana 5".
        val point = _Point(input.address.city, input.address.location, false)
        //        The street name is the label with the city name removed
        point.streetName = input.label
            .replace(input.address.city, "")

        return point
    }
}
