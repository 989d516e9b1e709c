/*
 * Lists what a presenter can do with the payments history screen: show payments or an error
 * message, and show or hide the refresh indicator.
 */
package ru.meltavan.customerclient.activities.customerbalance.mvp

import ru.meltavan.customerclient.newdatasharing.Payment
import ru.meltavan.customerclient.systemextensions.linq.QueryList

interface PaymentsHistoryView
{
	fun showPayments(payments: QueryList<Payment>)
	fun showError(message: String)
	fun showRefreshIndicator()
	fun hideRefreshIndicator()
}
