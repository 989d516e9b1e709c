/*
 * Lets the map side show, hide, confirm and route into order details.
 */
package ru.meltavan.customerclient.activities.main.mvp

interface MapToOrderDetailsMediator {
    fun showView()
    fun hideView()
    fun onRouteFromSravni(costCalculationId: String)
    fun onRouteConfirmed()
    fun onConfirmOrder()
    fun onBackPressed()
}
