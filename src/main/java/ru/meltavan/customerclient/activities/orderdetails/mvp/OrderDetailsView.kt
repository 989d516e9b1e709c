/*
 * Declares what an order-details presenter can ask its screen to do. It can set tariffs, time,
 * payment text and total price, show or hide pickers and progress, show messages and close the
 * screen. customerPrice is read back from the view.
 */
package ru.meltavan.customerclient.activities.orderdetails.mvp

import java.util.ArrayList

import ru.meltavan.customerclient.domain.models.sedi.Tariff

interface OrderDetailsView {
    fun setTarifPosition(position: Int)
    /**
     * The overload without an argument is separate from setTime(time) and must be implemented
     * alongside it.
     */
    fun setTime()
    fun onCustomerPriceDone()
    fun updateTarrifs(tariffs: ArrayList<Tariff>, isSravni: Boolean)
    /**
     * Read-only for callers, so the view decides how the entered price is produced as text.
     */
    val customerPrice: String
    fun closeView()
    fun showMessage(message: String)
    fun showNoCardMessage()
    fun showTariffsCalculationProgress()
    fun hideTariffsCalculationProgress()
    fun showServicePicker()
    fun showCustomerComment(comment: String)
    fun showPaymentPicker()
    fun setTime(time: String)
    fun setPaymentMethod(paymentMethod: String)
    fun hideDatepicker()
    fun showDatepicker()
    fun showOrderCalculationError()
    fun setTotalPrice(totalPrice: String)
    fun setPaymentTextBankCard()
    fun setPaymentTextCashless()
    fun setPaymentTextCash()
}
