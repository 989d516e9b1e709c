/*
 * Declares the actions an order-details screen reports to its presenter. Some calls carry the
 * user's choice: tariff, price, services, comment, time, payment method or cost calculation id.
 * The others are bare click or lifecycle events.
 */
package ru.meltavan.customerclient.activities.orderdetails.mvp

import ru.meltavan.customerclient.domain.models.sedi.Tariff
import ru.meltavan.customerclient.newdatasharing.NameId
import ru.meltavan.customerclient.systemextensions.DateTime
import ru.meltavan.customerclient.systemextensions.linq.QueryList

interface OrderDetailsPresenter {

    fun onActivityCreated()
    fun onBackPressed()
    fun onTariffSelected(tariff: Tariff)
    fun onConfirm()
    fun onCustomerPrice(price: Int)
    fun onServicesSelected(qCheckedServicesList: QueryList<NameId>)
    fun onCustomerComment(comment: String)

    fun onTimePicked(dt: DateTime)
    fun onPaymentMethodSelected(paymentMethod: Int)
    fun onSravni(costCalcId: String)

    fun onRepeatButton()

    fun onPaymentMethodClicked()

    fun onRouteSelected()

    /**
     * This overload takes no value and is separate from onTimePicked(dt) above; implementers must
     * provide both.
     */
    fun onTimePicked()

    fun onSelectedTimeClicked()

    fun onServicesClicked()

    fun onCustomerCommentClicked()
}
