/*
 * Declares the events an address-input screen passes to its presenter: typed text, backspace, taps
 * on clear, close, transport, favorites, history and map-pick buttons, a suggestion to check,
 * lifecycle start and a trigger flag.
 */
package ru.meltavan.customerclient.activities.main.fragment.mvp

import ru.meltavan.customerclient.data.network.models.heremodels.autocomplete.SuggestionsItem

interface AddressInputPresenter {
    fun onEditTextInputText(addressText :String)
    fun onClearButtonCLicked()
    fun onCloseButtonClicked()
    fun onStreetAddressPicked()
    fun onTrainButtonClicked()
    fun onSubwayButtonClicked()
    fun onAirportButtonClicked()
    fun onFavoriteButtonAddressCLicked()
    fun onHistoryButtonClicked()
    fun onPickFromMapButtonClicked()
    fun onAddressCheckTriggered(address: SuggestionsItem)
    fun onStart()
    fun onTransportCitySelected(cityCode: String)
    fun onBackspaceKeyPressed()
    fun setTrigger(trigger: Boolean)
}
