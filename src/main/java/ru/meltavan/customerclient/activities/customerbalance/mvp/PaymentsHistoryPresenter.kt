/*
 * Lists the calls the payments history screen makes to its presenter: a load for a chosen period,
 * plus start and stop.
 */
package ru.meltavan.customerclient.activities.customerbalance.mvp

import ru.meltavan.customerclient.systemextensions.DateTime

interface PaymentsHistoryPresenter
{
	fun onLoadFromHistory(selectedPeriod: DateTime)
	fun onViewStarted()
	fun onViewStopped()
}
