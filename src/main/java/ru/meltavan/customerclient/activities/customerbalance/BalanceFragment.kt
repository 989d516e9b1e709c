/*
 * Shows the customer's balance and lets them top it up through a chosen payment system, acting as
 * the view for a presenter. onViewCreated builds a billing API interactor and passes it, with this
 * view and the customer's login info, to the presenter. It then prepares a payment-system chooser
 * dialog and a progress indicator, and wires two click listeners to presenter callbacks. View
 * creation, resume and destroy are forwarded to the presenter, which calls back into the setters
 * and show methods here.
 */
package ru.meltavan.customerclient.activities.customerbalance

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.crashlytics.android.Crashlytics
import com.google.gson.Gson

import java.util.ArrayList
import java.util.Locale

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.activities.customerbalance.adapter.PaymentSystemAdapter
import ru.meltavan.customerclient.activities.customerbalance.mvp.BalancePresenter
import ru.meltavan.customerclient.activities.customerbalance.mvp.BalanceView
import ru.meltavan.customerclient.data.network.apiproviders.SeDiBillingApiProvider
import ru.meltavan.customerclient.domain.interactors.SeDiBillingApiInteractor
import ru.meltavan.customerclient.domain.models.sedi.customer.LoginInfo
import ru.meltavan.customerclient.presentation.App
import ru.meltavan.customerclient.systemextensions.asyncaction.CustomProgressBar
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

class BalanceFragment : Fragment(), BalanceView {

    /**
     * Assigned in onViewCreated, so the dialog, the click listeners and the lifecycle callbacks
     * that use it all rely on that method having run.
     */
    private lateinit var presenter : BalancePresenter
    private var progressBar : CustomProgressBar? = null
    private var alertDialog : AlertDialog?=null

    /**
     * Kept from onCreateView so that getPaymentSystemAdapter, called later from onViewCreated, can
     * hand it to the adapter.
     */
    private lateinit var inflatter: LayoutInflater

    /**
     * Prefers the login info held by App.authManager; when that is null it builds one from the
     * stored name, phone and email preferences, so the presenter always receives a LoginInfo.
     */
    private fun getLoginInfoSafely(): LoginInfo {
        var result = App.authManager.loginInfo
        if (result == null)
        {
            val uname = Prefs.getString("USER_NAME")
            val phone = Prefs.getString("USER_PHONE")
            val mail  = Prefs.getString("USER_EMAIL")

            result = LoginInfo(uname, phone, mail)
        }
        return result
    }

    /**
     * Splits the presenter's pay systems into two parallel lists of names and icon ids in the same
     * order, so dialog row i matches the index i sent to onPaymentSystemSelected.
     */
    private fun getPaymentSystemAdapter() : PaymentSystemAdapter {
        val nameList     = ArrayList<String>()
        val resourceList =  ArrayList<Int>()
        for (it in presenter.getPaySystems()){
            nameList.add(it.name)
            resourceList.add(it.iconId)
        }
        return  PaymentSystemAdapter(
            context,
            inflatter,
            nameList,
            resourceList
        )
    }

    /**
     * Reads the field on every call instead of caching it, so the presenter gets whatever the user
     * typed last; getSumm works the same way.
     */
    override fun getPhoneNumber(): String {
        val et = requireView().findViewById<EditText>(R.id.etPhone)
        return et.text.toString()
    }

    override fun setPhoneNumber(value: String) {
        requireView().findViewById<EditText>(R.id.etPhone).setText(value)

    }

    override fun getSumm(): String {
        val et = requireView().findViewById<EditText>(R.id.etSum)
        return et.text.toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_balance, null, false)
        this.inflatter = inflater
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Built from the auth map held by App.authManager, a fresh Gson instance and the billing
        // API exposed by the provider.
        val api = SeDiBillingApiInteractor(App.authManager.authMap, Gson(), SeDiBillingApiProvider().sediBillingApi)
        presenter = PresenterBalance(api, this, getLoginInfoSafely())
        // Created once here and only shown later by showPaymentSystemList; tapping row i forwards
        // that index to the presenter.
        alertDialog = AlertDialog.Builder(context)
            .setAdapter(getPaymentSystemAdapter() ) { dialogInterface: DialogInterface, i: Int ->
                presenter.onPaymentSystemSelected(i)
            }.create()

        progressBar = CustomProgressBar(
            context,
            R.style.ProgressDialog,
            R.string.balance_bill_processing,
            android.view.Gravity.BOTTOM
        )


        requireView().findViewById<CardView>(R.id.cvChoosePaymentSystem).setOnClickListener {
            presenter.onShowPaymentListButtonClicked()
        }

        requireView().findViewById<Button>(R.id.btnRechargeBalance).setOnClickListener {
            presenter.onFillBalanceButtonClicked()
        }


        // Runs after the dialog, progress bar and listeners exist, so presenter callbacks made
        // during startup find them ready.
        presenter.onActivityCreated()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        presenter.onActivityResumed()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onActivityDestroyed()
    }

    override fun setPaymentSystemName(name: String?) {
        val tv = requireView().findViewById<TextView>(R.id.tvPaymentSystemName)
        tv.text = name
    }

    override fun setPaymentSystemImage(iconId: Int) {
        requireView().findViewById<ImageView>(R.id.ivPaymentSystemIcon).setImageResource(iconId)
        requireView().findViewById<ImageView>(R.id.ivPaymentSystemIcon).invalidate()
    }

    override fun setBalance(bal: Double, curr: String) {
        val tv = requireView().findViewById<TextView>(R.id.tvBalance)
        // Locale.ENGLISH keeps a dot as the decimal separator; for example, 12.36 with "RUB" is
        // shown as "12.4 RUB".
        tv.text = String.format(Locale.ENGLISH, "%.1f %s", bal, curr)
    }

    override fun showPaymentSystemList() {
        alertDialog?.show()
    }

    override fun getStringResouce(resId: Int): String {
        return this.getString(resId)
    }

    override fun showIncorrectPaymentSystemMessage() {
        showMessage(R.string.balance_select_system)
    }

    override fun showBalanceError() {
        showMessage(this.getString(R.string.balance_server_not_reached_error))
    }

    override fun showIncorrectPhoneMessage() {
        showMessage(R.string.balance_msg_incorrect_phone)
    }

    override fun showIncorrectSummMessage() {
        showMessage(R.string.balance_msg_incorrest_summ)
    }

    /**
     * With the Int overload, Toast looks up the string resource itself; the String overload below
     * shows text as given, such as server error text.
     */
    private fun showMessage(stringId: Int) {
        Toast.makeText(context, stringId, Toast.LENGTH_LONG).show()
    }

    private fun showMessage(message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }


    /**
     * Opens the link in whatever app handles ACTION_VIEW; any exception, such as no matching
     * activity, is logged to Crashlytics instead of being thrown.
     */
    override fun showUrlPayMessage(statusName: String, payUrl: String) {
        try {
            // Falls back to the QIWI site when no payment link was returned
            val _url = if (TextUtils.isEmpty(payUrl)) "https://qiwi.ru/" else payUrl

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(_url)
            startActivity(intent)
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }
    }

    /**
     * Shows nothing itself: it confirms the bill at once by passing phone, sum and system name
     * back to the presenter, with a null name sent as an empty string.
     */
    override fun showBillMessage(
        phone: String,
        sum: Double,
        currency: String?,
        percent: Double,
        systemName: String?
    ) {
        presenter.onBillConfirmed(phone, sum, systemName ?: "")
    }

    override fun showErrorMessage(error: String) {
        showMessage(error)
    }

    /**
     * The null-safe calls do nothing if the presenter triggers them before onViewCreated has
     * created the progress bar.
     */
    override fun showProggressBar() {
        progressBar?.show()
    }

    override fun hideProgressBar() {
        progressBar?.dismiss()
    }

}
