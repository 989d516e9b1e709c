/*
 * Declares what the address-input presenter can ask its screen to do: show messages, set section
 * texts and autocomplete results, fill and toggle the latest-addresses list and its adapter,
 * toggle the keyboard, and close or unlock the map.
 */
package ru.meltavan.customerclient.activities.main.fragment.mvp

import ru.meltavan.customerclient.activities.main.adapter.AbstractAdapter
import ru.meltavan.customerclient.newdatasharing._Point

interface AddressInputView{
    fun showMessage(message: String)
    fun setInputVariantsText()
    fun setAutocompleteResult(addrs : String)
    fun setAirportText()
    fun setSubwayText()
    fun setTrainText()
    fun setLastAddressesText()
    fun clearText()
    fun closeAndMoveToPoint()
    fun closeView()
    fun openHistoryActivity()
    fun setAddressCheckResult(point: _Point)
    fun showLatestAddressed()
    fun hideLatestAddressed()
    fun setAdapter()
    fun setLatestAddressedData(latestAddressedData: List<_Point>)
    fun setAdapter(adapter: AbstractAdapter<*>)
    fun hideKeyboard()
    fun showKeyboard()
    fun unlockMap()
}
