/*
 * Loads the payments for a selected period from a history repository on an IO thread and hands
 * them to the view on the main thread. Only one load subscription is held at a time: each new load
 * and each view stop disposes the previous one. The isFromDb flag decides when the refresh
 * indicator is hidden, and it carries over from one load to the next.
 */
package ru.meltavan.customerclient.activities.customerbalance

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ru.meltavan.customerclient.activities.customerbalance.mvp.PaymentsHistoryPresenter
import ru.meltavan.customerclient.activities.customerbalance.mvp.PaymentsHistoryView
import ru.meltavan.customerclient.domain.repositories.HistoryRepository
import ru.meltavan.customerclient.newdatasharing.Payment
import ru.meltavan.customerclient.systemextensions.DateTime

class PresenterPaymentsHistory(private val paymentsHistoryView: PaymentsHistoryView,
							   private val historyRepository: HistoryRepository<Payment>
) : PaymentsHistoryPresenter
{
	override fun onViewStopped()
	{
		subscribtion?.dispose()
	}

	override fun onViewStarted()
	{

	}

	private var subscribtion: Disposable? = null
	private var isFromDb = true

	override fun onLoadFromHistory(selectedPeriod: DateTime) {

		paymentsHistoryView.showRefreshIndicator()
		// Drops the earlier load so that results for a period no longer selected cannot reach the
		// view after the new request.
		subscribtion?.dispose()
		subscribtion = historyRepository.getByDateRange(selectedPeriod, null)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				{
					// If the first emission is empty, the indicator stays up and the flag drops to
					// false. Any later emission hides it and resets the flag to true. Example:
					// emissions of 0 and then 5 payments show an empty list, then 5 payments, and
					// the indicator is hidden only on the second.
					isFromDb = if (isFromDb && it.size == 0) false else
					{
						paymentsHistoryView.hideRefreshIndicator()
						true
					}
					paymentsHistoryView.showPayments(it)
				},
				{
					paymentsHistoryView.hideRefreshIndicator()
					// A null message is passed on as an empty string.
					paymentsHistoryView.showError(it.message.orEmpty())
				}
			)
	}
}
