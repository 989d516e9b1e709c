/*
 * Lists the calls the balance screen makes to its presenter: lifecycle events, button clicks,
 * picking a payment system by an int, confirming a bill, and fetching the payment systems.
 */
package ru.meltavan.customerclient.activities.customerbalance.mvp

import java.util.ArrayList
import ru.meltavan.customerclient.newdatasharing._PaymentSystem

interface BalancePresenter
{
	fun onActivityResumed()
	fun onFillBalanceButtonClicked()
	fun onShowPaymentListButtonClicked()
	fun onBillConfirmed(phone: String, sum: Double, system: String)
	fun onPaymentSystemSelected(which: Int)
	fun getPaySystems(): ArrayList<_PaymentSystem>
	fun onActivityCreated()
	fun onActivityDestroyed()
}
