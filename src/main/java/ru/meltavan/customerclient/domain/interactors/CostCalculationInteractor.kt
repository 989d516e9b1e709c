/*
 * Requests tariff cost estimates from the cost-calculation API and turns the JSON replies into
 * Tariff objects. calcualateCost sends auth, the mapped route, the date, the cashless flag and the
 * order details. It runs the call on the IO scheduler and parsing on the computation scheduler.
 * getCostCalculationTariff fetches one tariff by its calculation id.
 */
package ru.meltavan.customerclient.domain.interactors

import com.google.gson.Gson

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import ru.meltavan.customerclient.data.mapperImpl.RouteToAddressMapper
import ru.meltavan.customerclient.data.network.apiproviders.SeDiCostCalculationApiProvider
import ru.meltavan.customerclient.domain.orderDetails
import ru.meltavan.customerclient.domain.models.sedi.Tariff
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.newdatasharing._TariffServiceData
import ru.meltavan.customerclient.newdatasharing.collections.Collections

class CostCalculationInteractor(private val sediCostCalculationApi: SeDiCostCalculationApiProvider.SeDiCostCalculationApi,
                                private val auth: Map<String, String>,
                                private val routeToAddressMapper: RouteToAddressMapper,
                                private val gson: Gson) {

    fun calcualateCost(order: Order): Single<ArrayList<Tariff>> {
        return sediCostCalculationApi.calculate(
                        auth,
                        routeToAddressMapper.map(order.route),
                        order.date,
                        order.isCashless,
                        order.orderDetails)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .filter { it.has("Tariffs") }
                // The answer also lists the services (Specs) that ServiceFragment offers.
                .doOnSuccess { synchronized(Collections.me().services) { if (Collections.me().services.all.isEmpty()) Collections.me().services.all.addAll(gson.fromJson(it, _TariffServiceData::class.java).specs) } }
                .map { it.get("Tariffs").asJsonArray }
                .map { gson.fromJson(it, Array<Tariff>::class.java).toList() }
                .map { ArrayList(it) }
                .flatMapSingle { Single.just(it) }
    }

    fun getCostCalculationTariff(costCalcId: String): Single<Tariff> {
        return sediCostCalculationApi.getCostCalculationResult(auth, costCalcId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .filter { it.has("Tariff") }
                .map { it.get("Tariff").asJsonObject }
                .map { gson.fromJson(it, Tariff::class.java) }
                .flatMapSingle { Single.just(it) }
    }
}
