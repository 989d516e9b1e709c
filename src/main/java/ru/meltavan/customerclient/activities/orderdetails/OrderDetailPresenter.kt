/*
 * Coordinates the order-details screen: it writes the customer's choices (price, comment, time,
 * services, tariff, payment method) into the shared Order and pushes the resulting text and tariff
 * lists back to the view. All costing goes through calculate(), which sends the whole order to
 * calcualateCost, handles the reply on the main thread and cancels any request still running.
 * Route, retry, service and card-reference changes all trigger it, and onSravni shows one fetched
 * tariff before calling it. The three Disposable fields hold the running requests, and
 * onBackPressed disposes all of them.
 */
package ru.meltavan.customerclient.activities.orderdetails

import com.crashlytics.android.Crashlytics

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.ArrayList

import ru.meltavan.customerclient.activities.orderdetails.mvp.OrderDetailsPresenter
import ru.meltavan.customerclient.activities.orderdetails.mvp.OrderDetailsView
import ru.meltavan.customerclient.domain.interactors.CostCalculationInteractor
import ru.meltavan.customerclient.domain.interactors.SeDiCardsApiInteractor
import ru.meltavan.customerclient.domain.models.sedi.Tariff
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.newdatasharing.BankCard
import ru.meltavan.customerclient.newdatasharing.NameId
import ru.meltavan.customerclient.systemextensions.DateTime
import ru.meltavan.customerclient.systemextensions.linq.QueryList
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

class OrderDetailPresenter(private val orderDetailsView: OrderDetailsView, private val order: Order,
                           private val costCalculationInteractor: CostCalculationInteractor,
                           private val seDiCardsApiInteractor: SeDiCardsApiInteractor) : OrderDetailsPresenter {

    /**
     * Non-null once calculate() has subscribed, until onBackPressed clears it; the bank-card
     * branch reads this to decide whether a changed card needs costing.
     */
    private var constCalculationDisposable: Disposable? = null
    private var bankSubscribtion: Disposable? = null
    private var sravniSubscribtion: Disposable? = null

    private var mTariffs = ArrayList<Tariff>()
    private var mBankCards: Array<BankCard>? = null
    private var mActiveCard: BankCard? = null

    /**
     * Set by onSravni only while its single tariff is on screen; the next calculate() reply drops
     * its own first entry, passes true to updateTarrifs and resets this to null.
     */
    private var mSravniTariff: Tariff? = null

    private fun getBankCards(): Single<Array<BankCard>> {
        // Observed on the main thread because the subscriber in onPaymentMethodSelected writes to
        // the view and to the order.
        return seDiCardsApiInteractor.getCards()
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun onActivityCreated() {
        val paymentMethod = Prefs.getString("DEFAULT_PAYMENT_METHOD")
        // An empty stored preference means cash (0); a stored number outside 0 to 2 matches no
        // branch of onPaymentMethodSelected, so no payment method is set.
        onPaymentMethodSelected(if (paymentMethod.isEmpty()) 0 else paymentMethod.toInt())
        orderDetailsView.setTime()
    }

    override fun onCustomerPrice(price: Int) {
        order.cost = price.toDouble()
        orderDetailsView.setTotalPrice(price.toString())
        orderDetailsView.onCustomerPriceDone()
    }

    override fun onCustomerComment(comment: String) {
        order.description = comment
    }

    override fun onCustomerCommentClicked() {
        orderDetailsView.showCustomerComment(order.description)
    }

    override fun onSelectedTimeClicked() {
        orderDetailsView.showDatepicker()
    }

    override fun onBackPressed() {
        constCalculationDisposable?.dispose()
        constCalculationDisposable = null // the route is costed again when it is confirmed
        bankSubscribtion?.dispose()
        sravniSubscribtion?.dispose()
    }

    override fun onServicesClicked() {
        orderDetailsView.showServicePicker()
    }

    override fun onPaymentMethodClicked() {
        orderDetailsView.showPaymentPicker()
    }

    override fun onConfirm() {
        val customerPriceString = orderDetailsView.customerPrice
        // An empty price field leaves the tariff cost and isCustomerPrice as they were;
        // onCustomerPrice only sets the cost, and the flag is raised here.
        if (customerPriceString.isNotEmpty()) {
            order.isCustomerPrice = true
            order.cost = customerPriceString.toDouble()
        }
    }

    override fun onRouteSelected() {
        orderDetailsView.showTariffsCalculationProgress()
        calculate()
    }

    private fun calculate() {
        constCalculationDisposable?.dispose() // a stale reply must not replace a newer one
        constCalculationDisposable = costCalculationInteractor.calcualateCost(this.order)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tariffs ->
                    mTariffs = tariffs
                    orderDetailsView.hideTariffsCalculationProgress()
                    // The let block ends in an assignment and so yields Unit, never null, which
                    // means the elvis branch runs only when mSravniTariff was null.
                    mSravniTariff?.let {
                        mTariffs.removeAt(0)
                        orderDetailsView.updateTarrifs(mTariffs, true)
                        mSravniTariff = null
                    } ?: orderDetailsView.updateTarrifs(mTariffs, false)
                }, { e ->
                    orderDetailsView.hideTariffsCalculationProgress()
                    orderDetailsView.showOrderCalculationError()
                    Crashlytics.logException(e)
                })
    }

    override fun onRepeatButton() {
        orderDetailsView.showTariffsCalculationProgress()
        calculate()
    }

    override fun onSravni(costCalcId: String){
        orderDetailsView.setTarifPosition(0)
        orderDetailsView.showTariffsCalculationProgress()
        // This subscription is disposed only by onBackPressed.
        sravniSubscribtion = costCalculationInteractor.getCostCalculationTariff(costCalcId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tariff ->
                    orderDetailsView.hideTariffsCalculationProgress()
                    tariff?.let {
                        mSravniTariff = it
                        // The lone compared tariff is shown at once while the full list is costed;
                        // the calculate() reply then replaces it.
                        val tariffs = QueryList<Tariff>()
                        tariffs.add(tariff)
                        orderDetailsView.updateTarrifs(tariffs, false)
                        calculate()
                    }
                }, { e ->
                    orderDetailsView.hideTariffsCalculationProgress()
                    orderDetailsView.showOrderCalculationError()
                    Crashlytics.logException(e)
                })
    }

    override fun onPaymentMethodSelected(which: Int) {
        when (which) {
            0 -> {
                order.isCashless = false
                orderDetailsView.setPaymentTextCash()
                // calculate() sends the whole order, so only clearing an earlier card reference
                // forces a new costing; switching between cash and cashless alone does not
                // recalculate.
                if (order.referenceCardId != "") {
                    order.referenceCardId = ""
                    orderDetailsView.showTariffsCalculationProgress()
                    calculate()
                }
            }
            1 -> {
                order.isCashless = true
                orderDetailsView.setPaymentTextCashless()

                if (order.referenceCardId != "") {
                    order.referenceCardId = ""
                    orderDetailsView.showTariffsCalculationProgress()
                    calculate()

                }
            }
            2 -> {
                bankSubscribtion?.dispose()
                bankSubscribtion = getBankCards()
                        .subscribe({ bankCards ->
                            mBankCards = bankCards
                            // With no cards this falls back to cash by calling the method again
                            // with 0, which also clears any old card reference and recalculates.
                            if (mBankCards == null || mBankCards!!.isEmpty()) {
                                orderDetailsView.showNoCardMessage()
                                onPaymentMethodSelected(0)
                            } else {
                                // Every enabled card overwrites mActiveCard, so the last enabled
                                // card in the array wins; with none enabled it stays null.
                                mActiveCard = null
                                mBankCards!!.forEach {
                                    if (it.isEnabled) {
                                        mActiveCard = it
                                    }
                                }
                                if (mActiveCard == null) {
                                    orderDetailsView.showNoCardMessage()
                                    onPaymentMethodSelected(0)
                                    return@subscribe
                                }

                                // As with the other methods, a changed card reference is
                                // costed again, once the confirmed route has been costed.
                                val isCardChanged = order.referenceCardId != mActiveCard!!.referenceID
                                order.referenceCardId = mActiveCard!!.referenceID
                                order.isCashless = true
                                orderDetailsView.setPaymentTextBankCard()
                                if (isCardChanged && constCalculationDisposable != null) {
                                    orderDetailsView.showTariffsCalculationProgress()
                                    calculate()
                                }
                            }
                        }, { e -> orderDetailsView.showMessage(e.message ?: "")
                            Crashlytics.logException(e)
                        })
            }
        }
    }

    override fun onTimePicked(dateTime: DateTime) {
        order.isRush = false
        order.dateTime = dateTime
        // A picked time makes the order scheduled, so isRush is cleared; the overload without
        // arguments does the opposite and shows the default time text.
        orderDetailsView.setTime(dateTime.toString("dd.MM.yyyy HH:mm:ss"))
        orderDetailsView.hideDatepicker()
    }

    override fun onTimePicked() {
        order.isRush = true
        orderDetailsView.setTime()
        orderDetailsView.hideDatepicker()
    }

    override fun onTariffSelected(tariff: Tariff) {
        // Picking a tariff replaces any price the customer typed with the tariff's own cost.
        order.isCustomerPrice = false

        addTariffInfoToOrder(tariff)
        // toInt() truncates, so a cost of 349.9 is shown as 349.
        orderDetailsView.setTotalPrice(order.cost.toInt().toString())
    }

    private fun addTariffInfoToOrder(tariff: Tariff) {
        order.currency = tariff.currency
        order.tariff = tariff.nameId
        order.costCalculationId = tariff.costCalculationId
        order.cost = tariff.cost.toDouble()
        order.details = tariff.stringDetails
        order.isMinimumCost = tariff.isMinimumCost
        val costFull = tariff.costFull.toDouble()
        val cost = tariff.cost.toDouble()
        // For example, costFull 500 and cost 450 store a discount of 50.
        order.discount = (costFull - cost)
    }

    override fun onServicesSelected(checkedServices: QueryList<NameId>){
        // New services change what the order is costed with, so the tariffs are fetched again.
        order.setSpecs(checkedServices)
        orderDetailsView.showTariffsCalculationProgress()
        calculate()
    }
}
