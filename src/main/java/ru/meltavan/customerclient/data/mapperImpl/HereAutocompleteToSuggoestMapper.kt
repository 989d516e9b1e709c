/*
 * Builds an autocomplete suggestion from a geocoder suggestion item. The title is the city, street
 * and house number, and the item's label is passed as the second value.
 */
package ru.meltavan.customerclient.data.mapperImpl

import ru.meltavan.customerclient.data.network.models.heremodels.autocomplete.SuggestionsItem
import ru.meltavan.customerclient.domain.mappers.Mapper
import ru.meltavan.customerclient.domain.models.sedi.AutocompleteSuggest

class HereAutocompleteToSuggoestMapper: Mapper<SuggestionsItem, AutocompleteSuggest>{
    override fun map(input: SuggestionsItem): AutocompleteSuggest {
        // Each empty part is left out along with its comma. For example, city "Kazan", street
        // "Baumana" and an empty house number give "Kazan, Baumana".
        val title = "${input.address.city}" +
                (if(input.address.street.isNotEmpty()) ", ${input.address.street}" else "") +
                        (if(input.address.houseNumber.isNotEmpty()) ", ${input.address.houseNumber}" else "")
        return AutocompleteSuggest(title, input.label)
    }

}
