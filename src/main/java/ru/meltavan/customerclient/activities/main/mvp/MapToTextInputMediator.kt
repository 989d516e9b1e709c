/*
 * Passes city changes and address-line clicks from map to text input.
 */
package ru.meltavan.customerclient.activities.main.mvp

interface MapToTextInputMediator {
    fun onCityChanged(cityCode: String)
    fun onAddressLineClicked(pointNumber: Int, addressLineTag: String)
}
