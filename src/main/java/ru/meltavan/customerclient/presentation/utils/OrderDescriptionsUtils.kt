/*
 * Turns an order status into display text read from the context's string resources. Several
 * statuses share one string: auction, search and neworder all use status_search, and waittaxi
 * reuses the wait-for-confirm text. Any status without a branch falls through to a fixed literal.
 */
package ru.meltavan.customerclient.presentation.utils

import android.content.Context

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.domain.models.enums.OrderStatuses

class OrderDescriptionsUtils(private val mContext : Context) {

    /**
     * Every listed branch returns at once. Only unmatched statuses reach the fallback below.
     */
    fun getStatusDescription(status : OrderStatuses) : String {

         when (status){
             OrderStatuses.inway -> return mContext.getString(R.string.status_inway)
             OrderStatuses.donenodriver -> return mContext.getString(R.string.status_donenodriver)
             OrderStatuses.driverwaitcustomer -> return mContext.getString(R.string.status_waitcustomer)
             OrderStatuses.waitconfirminwayfromdriver -> return mContext.getString(R.string.status_waitconfirminway)
             OrderStatuses.execute -> return mContext.getString(R.string.status_execute)
             OrderStatuses.cancelled -> return mContext.getString(R.string.status_cancelled)
             OrderStatuses.searchonexchange -> return mContext.getString(R.string.status_searchonexchange)
             OrderStatuses.auction -> return mContext.getString(R.string.status_search)
             OrderStatuses.searchinothergroups -> return mContext.getString(R.string.status_searchinothergroups)
             OrderStatuses.searchonrbtaxiexchange -> return mContext.getString(R.string.status_serachonrbt)
             OrderStatuses.search -> return mContext.getString(R.string.status_search)
             OrderStatuses.waittaxi -> return mContext.getString(R.string.status_waitconfirminway)
             OrderStatuses.neworder -> return mContext.getString(R.string.status_search)
             else -> {}
        }
        // This fallback is a hard-coded literal, not a resource, so it does not follow the device
        // locale.
        return "Неизвестный статус"
    }
}
