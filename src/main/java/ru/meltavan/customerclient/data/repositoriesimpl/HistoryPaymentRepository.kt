/*
 * Serves payment history by merging a local database read with a fetch from the billing API. Both
 * streams share ordersFromDb: the database stream sets it, and the API stream compares its own
 * list size against it to decide which entries to store. The count is only meaningful if the
 * database stream has emitted before the API list is mapped.
 */
package ru.meltavan.customerclient.data.repositoriesimpl

import android.database.Cursor

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

import ru.meltavan.customerclient.data.database.daoimpl.HistoryDataDAO
import ru.meltavan.customerclient.domain.interactors.SeDiBillingApiInteractor
import ru.meltavan.customerclient.domain.mappers.CursorMapper
import ru.meltavan.customerclient.domain.models.enums.OrderStatuses
import ru.meltavan.customerclient.domain.repositories.HistoryRepository
import ru.meltavan.customerclient.newdatasharing.Payment
import ru.meltavan.customerclient.systemextensions.DateTime
import ru.meltavan.customerclient.systemextensions.linq.QueryList

class HistoryPaymentRepository(private val historyDataDAO: HistoryDataDAO<Payment>,
                               private val sediBillingApiInteractor: SeDiBillingApiInteractor,
                               private val mapper: CursorMapper<QueryList<Payment>>
) : HistoryRepository<Payment> {

    private var ordersFromDb = QueryList<Payment>()

    override fun getByDateRange(from: DateTime, statuses: Array<OrderStatuses>?): Observable<QueryList<Payment>> {
        // The end date is set one day after now, and with the time fixed at midnight it is
        // tomorrow's start, so today's payments are included. addDay is called for its effect on
        // dateTo.
        val dateTo = DateTime.Now()
        dateTo.addDay(1)

        val observableFromApi = sediBillingApiInteractor.getBillsHistory(from.toString("yyyy-MM-dd'T'00:00:00"), dateTo.toString("yyyy-MM-dd'T'00:00:00"))
                .map {
                    it.payments
                }.map {
                    // Store only the entries that are not yet in the local database
                    if (it.size > ordersFromDb.size) {
                        // The first newCount items are treated as the new ones. For example, with
                        // 5 from the API and 3 cached, indices 0 and 1 are stored.
                        val newCount = it.size - ordersFromDb.size
                        for (i in 0 until newCount) {
                            historyDataDAO.add(it[i])
                        }
                    }
                    // The whole API list is passed on, not only the stored entries.
                    it
                }

        val observableFromDb = Observable.create(ObservableOnSubscribe<QueryList<Payment>> { emitter ->
            var cursor: Cursor? = null
            try {
                cursor = historyDataDAO.getByDate(from.toString("yyyy-MM-dd'T'00:00:00"))
            } catch (ex: Exception) {
                emitter.onError(ex)
            }

            val list = mapper.map(cursor)
            // This cached list is what the API stream's size check compares against.
            ordersFromDb = list
            emitter.onNext(list)
        })

        // Subscribers can receive two lists, one per source, in whichever order the sources emit.
        return Observable.merge(observableFromDb, observableFromApi)
    }

    /**
     * Both add overloads write straight to the DAO and leave ordersFromDb unchanged.
     */
    override fun add(data: Payment) {
        historyDataDAO.add(data)
    }

    override fun add(data: QueryList<Payment>) {
        historyDataDAO.add(data)
    }
}
