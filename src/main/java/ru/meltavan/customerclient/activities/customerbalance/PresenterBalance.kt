/*
 * Drives the balance top-up screen. At construction it turns the enabled payment systems into
 * display entries, which already calls into balanceView, so the view must be able to resolve
 * strings by then. On create it shows the phone and the cached balance, and each resume reloads
 * the balance from the billing API. A top-up then goes through two steps.
 * onFillBalanceButtonClicked validates the input and asks the view to confirm. onBillConfirmed
 * sends the bill and shows the pay URL. The balance and bill requests each hold one Disposable,
 * and both are released in onActivityDestroyed.
 */
package ru.meltavan.customerclient.activities.customerbalance

import android.text.TextUtils

import com.crashlytics.android.Crashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.ArrayList

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.activities.customerbalance.mvp.BalancePresenter
import ru.meltavan.customerclient.activities.customerbalance.mvp.BalanceView
import ru.meltavan.customerclient.domain.interactors.SeDiBillingApiInteractor
import ru.meltavan.customerclient.domain.models.sedi.customer.LoginInfo
import ru.meltavan.customerclient.newdatasharing.PaymentSystem
import ru.meltavan.customerclient.newdatasharing._PaymentSystem
import ru.meltavan.customerclient.newdatasharing.collections.Collections
import ru.meltavan.customerclient.presentation.App
import ru.meltavan.customerclient.presentation.utils.Validator
import ru.meltavan.customerclient.systemextensions.linq.QueryList
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

class PresenterBalance(private val sediBillingApiInteractor: SeDiBillingApiInteractor,
                       private val balanceView: BalanceView,
                       private val user: LoginInfo
) : BalancePresenter {

    private var mSelectedPaymentSystem: _PaymentSystem? = null
    private var mUpdateBalanceSubscribtion: Disposable? = null
    private var mBillSubscribtion: Disposable? = null
    /**
     * Only the ids qiwi, rfibank, qiwiwallet and elecsnet are kept, in their original order. Any
     * other enabled system is dropped, so indexes passed to onPaymentSystemSelected refer to this
     * filtered list.
     */
    private val paySystems: ArrayList<_PaymentSystem> = extendPaySystems(Collections.me().paySystems.enabled)

    override fun getPaySystems(): ArrayList<_PaymentSystem> {

        return paySystems
    }

    override fun onActivityCreated() {

        // Set phone and balance to user interface
        setUserPhone()
        // Shows the balance cached in the passed LoginInfo; updateBalance replaces it on resume.
        balanceView.setBalance(user.balance.balance, user.balance.currency)
    }

    private fun setUserPhone() {

        // With no profile phones the phone field is left untouched.
        if (user.phones.size != 0) {

            // Only the first profile phone is used.
            val phone = user.phones[0]
            val number = phone.number

            val loginInfo = App.authManager.loginInfo
            // A saved QIWI payment phone wins over the profile number. With no login info it
            // counts as empty, so the profile number is used. If both are absent nothing is set.
            val paymentPhone = if (loginInfo != null) loginInfo.qiwiPaymentPhone else ""

            if (paymentPhone == "" && number != null)
                balanceView.setPhoneNumber(number)
            else if (paymentPhone != "")
                balanceView.setPhoneNumber(paymentPhone)
        }
    }

    override fun onActivityResumed() {

        updateBalance()
    }

    override fun onActivityDestroyed() {

        mBillSubscribtion?.dispose()
        mUpdateBalanceSubscribtion?.dispose()
    }

    override fun onPaymentSystemSelected(which: Int) {
        // which must be a valid index into paySystems.
        mSelectedPaymentSystem = getPaySystems()[which]
        balanceView.setPaymentSystemName(mSelectedPaymentSystem!!.name)
        balanceView.setPaymentSystemImage(mSelectedPaymentSystem!!.iconId)
    }

    override fun onShowPaymentListButtonClicked() {

        balanceView.showPaymentSystemList()
    }

    override fun onFillBalanceButtonClicked() {

        // This check has to come first because getSumWithPercent dereferences the selected system
        // with !!.
        if (mSelectedPaymentSystem == null) {

            balanceView.showIncorrectPaymentSystemMessage()
            return
        }

        val phoneNumber = balanceView.getPhoneNumber() ?: ""
        // The sum already includes the customer fee: "100" with customer 0.05 gives 105.0, and an
        // empty field gives 0.0.
        val sum = getSumWithPercent(balanceView.getSumm())

        // Accepts only a plus sign followed by 10 to 15 digits. A plus with eleven digits passes;
        // a number without the plus, or with spaces or dashes, fails.
        if (!Validator.Valid("^[+][0-9]{10,15}\$", phoneNumber)) {
            balanceView.showIncorrectPhoneMessage()
            return
        }

        // Catches empty input and totals below 1 after the fee is added.
        if (sum < 1) {
            balanceView.showIncorrectSummMessage()
            return
        }

        val currency = App.authManager.loginInfo?.balance?.currency
        // customer is a fraction, turned into a percentage for display: 0.05 becomes 5.0.
        val percent = mSelectedPaymentSystem!!.customer * 100
        val paymentSystem = mSelectedPaymentSystem?.paymentSystem?.id

        // The phone is saved as soon as validation passes, before the user confirms the bill.
        Prefs.setValue("QIWI_PAYMENT_PHONE", phoneNumber)

        balanceView.showBillMessage(phoneNumber, sum, currency, percent, paymentSystem)
    }

    override fun onBillConfirmed(phone: String, sum: Double, system: String) {

        balanceView.showProggressBar()

        // Only the first bill returned is used. Results are delivered on the main thread so the
        // view can be updated directly.
        mBillSubscribtion =
                sediBillingApiInteractor.bill(sum, system, phone)
                        .map { it[0] }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { bill ->

                                    balanceView.hideProgressBar()

                                    val payStatus = bill.getStatus().name
                                    val payUrl = bill.getPayUrl()

                                    balanceView.showUrlPayMessage(payStatus, payUrl)

                                },
                                { exception ->

                                    balanceView.hideProgressBar()

                                    // A null exception message is shown as an empty string.
                                    Crashlytics.logException(exception)

                                    // A subscription disposed in onActivityDestroyed gets no
                                    // error, so no message is shown then.
                                    balanceView.showErrorMessage(exception.message ?: "")
                                })
    }

    private fun updateBalance() {

        // Disposing the previous request keeps repeated resumes from running parallel balance
        // loads. Failures are only printed and never reach the view.
        mUpdateBalanceSubscribtion?.dispose()
        mUpdateBalanceSubscribtion = sediBillingApiInteractor.getBalance()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->

                            if (response == null) {
                                // A null response keeps the previously shown balance and reports
                                // an error instead.
                                balanceView.showBalanceError()
                                return@subscribe
                            }

                            // Stored back into the shared LoginInfo so the new balance outlives
                            // this request.
                            user.balance = response
                            balanceView.setBalance(response.balance, response.currency)
                        },
                        { error ->

                            error.printStackTrace()
                        }
                )
    }

    /**
     * Pairs each supported system with its display name and icon; two QIWI variants share the same
     * icon.
     */
    private fun extendPaySystems(paymentSystems: QueryList<PaymentSystem>): ArrayList<_PaymentSystem> {

        val result = ArrayList<_PaymentSystem>()
        for (item in paymentSystems) {

            val paymentSystem = item.getPaymentSystem()
            when (paymentSystem.id) {
                "qiwi" -> {
                    result.add(_PaymentSystem(item, balanceView.getStringResouce(R.string.balance_qiwi_shop), R.drawable.ic_qiwi))
                }
                "rfibank" -> {
                    result.add(_PaymentSystem(item, balanceView.getStringResouce(R.string.balance_rfibank), R.drawable.ic_rfibank))
                }
                "qiwiwallet" -> {
                    result.add(_PaymentSystem(item, balanceView.getStringResouce(R.string.balance_qiwi_wallet), R.drawable.ic_qiwi))
                }
                "elecsnet" -> {
                    result.add(_PaymentSystem(item, balanceView.getStringResouce(R.string.balance_elecsnet), R.drawable.ic_elecsnet))
                }
            }
        }
        return result
    }

    private fun getSumWithPercent(summ: String): Double {

        var result = 0.0
        if (!TextUtils.isEmpty(summ)) {

            val sum = java.lang.Double.parseDouble(summ)
            // Adds the selected system's customer fraction on top: 200 with 0.03 gives 206.0.
            result = sum + sum * mSelectedPaymentSystem!!.customer
        }
        return result
    }
}
