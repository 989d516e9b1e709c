/*
 * Shows an order's details, such as the tariff carousel, time, payment method, services, driver
 * comment and customer price, and passes user actions to a presenter. The presenter calls back
 * through the OrderDetailsView methods to update texts, open pickers and report calculation
 * progress and errors. The host activity must implement OrderDetailListener: onAttach casts the
 * context to it, and the fragment uses it for the device width, the total price, progress and
 * closing. onViewCreated builds the presenter, then initUiComponents wires the views, so the
 * presenter must exist before any click, dialog or MapToOrderDetailsMediator call reaches this
 * fragment.
 */
package ru.meltavan.customerclient.activities.orderdetails

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_order_details.*

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.BaseActivity
import ru.meltavan.customerclient.convertDpsToPixels
import ru.meltavan.customerclient.hideSoftKeyboard
import ru.meltavan.customerclient.toColor
import ru.meltavan.customerclient.activities.givingtime.fragment.PendingOrderFragment
import ru.meltavan.customerclient.activities.main.mvp.MapToOrderDetailsMediator
import ru.meltavan.customerclient.activities.orderdetails.adapter.TariffAdapter
import ru.meltavan.customerclient.activities.orderdetails.mvp.OrderDetailsPresenter
import ru.meltavan.customerclient.activities.orderdetails.mvp.OrderDetailsView
import ru.meltavan.customerclient.data.mapperImpl.RouteToAddressMapper
import ru.meltavan.customerclient.data.network.apiproviders.SeDiCardsApiProvider
import ru.meltavan.customerclient.data.network.apiproviders.SeDiCostCalculationApiProvider
import ru.meltavan.customerclient.domain.interactors.CostCalculationInteractor
import ru.meltavan.customerclient.domain.interactors.SeDiCardsApiInteractor
import ru.meltavan.customerclient.domain.models.sedi.Tariff
import ru.meltavan.customerclient.presentation.App
import ru.meltavan.customerclient.systemextensions.DateTime
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

class OrderDetailFragment : Fragment(), OrderDetailsView, MapToOrderDetailsMediator {

    /**
     * Null until initUiComponents runs, and every use goes through ?., so tariff updates that
     * arrive before then are dropped.
     */
    private var tariffAdapter: TariffAdapter? = null
    /**
     * Created once in initUiComponents and reused each time the service picker is opened.
     */
    private lateinit var serviceFragment: ServiceFragment

    /**
     * Returns the raw field text, which may be empty or not a number, unlike the Int that the
     * editor action passes to onCustomerPrice.
     */
    override val customerPrice: String
        get() = etCustomerPrice.text.toString()

    /**
     * Assigned in onViewCreated; a mediator or back-press call before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: OrderDetailsPresenter

    /**
     * The host activity, cast in onAttach; a host that does not implement the interface makes
     * onAttach throw ClassCastException.
     */
    private lateinit var listener: OrderDetailListener

    /**
     * One time-picker instance, created in initUiComponents and shown again on each request.
     */
    private lateinit var dateTimeDialog: PendingOrderFragment

    override fun onBackPressed() {
        presenter.onBackPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View? {
        // With a null parent, the root view's layout_* attributes from the XML are not applied.
        return inflater.inflate(R.layout.fragment_order_details,null,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A single Gson instance is shared by both interactors, which also share the app's auth
        // map.
        val gson = Gson()
        presenter = OrderDetailPresenter(
                orderDetailsView = this,
                order = App.orderManager.order,
                costCalculationInteractor = CostCalculationInteractor(
                        sediCostCalculationApi = SeDiCostCalculationApiProvider().sediCostCalculationApi,
                        auth = App.authManager.authMap,
                        routeToAddressMapper = RouteToAddressMapper(),
                        gson =  gson
                ),
                seDiCardsApiInteractor = SeDiCardsApiInteractor(
                        authMap = App.authManager.authMap,
                        gson = gson,
                        sediCardApi =  SeDiCardsApiProvider().sediCardsApi
                )
        )
        // Runs before initUiComponents, so any tariff callback the presenter makes at this point
        // finds a null adapter and does nothing.
        presenter.onActivityCreated()
        initUiComponents()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as OrderDetailListener
    }


    /**
     * Passes the cost-calculation id to the presenter unchanged.
     */
    override fun onRouteFromSravni(costCalculationId: String) {
        presenter.onSravni(costCalculationId)
    }

    override fun onRouteConfirmed() {
        presenter.onRouteSelected()
    }

    override fun onConfirmOrder() {
        presenter.onConfirm()
    }

    /**
     * view is null before onCreateView and after the view is destroyed, so these calls then do
     * nothing.
     */
    override fun hideView() {
        view?.visibility = View.GONE
    }

    override fun showView() {
        view?.visibility = View.VISIBLE
    }

    private fun initUiComponents(){
        val activity = requireContext() as BaseActivity
        // Before Lollipop the three icons are forced to a 16 dp square. The same LayoutParams
        // object from ivTime is assigned to all three, so they share every layout parameter.
        if (!activity.isLollipopOrHigher) {
            val ivSize  = convertDpsToPixels(activity, 16)
            val iconLayoutParams = ivTime.layoutParams
            iconLayoutParams.height = ivSize
            iconLayoutParams.width = ivSize
            ivTime.layoutParams = iconLayoutParams
            ivPayment.layoutParams = iconLayoutParams
            ivServices.layoutParams = iconLayoutParams
        }

        etCustomerPrice.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Either the keyboard's Done action or a hardware Enter key-down submits the
                // price. Other keyboard actions, such as Next, come with no event.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Empty text, decimals such as "25.5" or values outside the Int range give
                    // null, and returning false leaves the key to its default handling; "250"
                    // reaches the presenter as 250.
                    val price = etCustomerPrice.text.toString().toIntOrNull() ?:
                            return false

                    presenter.onCustomerPrice(price = price)
                    etCustomerPrice.hideSoftKeyboard()
                    // Returning true consumes the action, so the keyboard does not also act on it.
                    return true
                }
                return false
            }
        }
        )
        // A picked date and time go to the presenter with that value, and choosing rush calls the
        // no-argument onTimePicked.
        dateTimeDialog = PendingOrderFragment().apply {
            setDialogListener(object:PendingOrderFragment.PendingDialogListener {
                override fun setDateTime(dateTime: DateTime) {
                    presenter.onTimePicked(dateTime)
                }

                // isRush is not read; either value leads to the same presenter call.
                override fun setRush(isRush: Boolean) {
                    presenter.onTimePicked()

                }
            })
        }
        // Whatever the service picker reports is passed to the presenter as is.
        serviceFragment = ServiceFragment().apply {
            setListener({
                presenter.onServicesSelected(it)
            })
        }
        cvPayment.setOnClickListener { presenter.onPaymentMethodClicked() }
        cvTime.setOnClickListener { presenter.onSelectedTimeClicked() }
        cvServices.setOnClickListener { presenter.onServicesClicked() }
        cvComment.setOnClickListener { presenter.onCustomerCommentClicked() }
        // Horizontal list; the same manager is also given to the adapter.
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvTariffs.layoutManager = linearLayoutManager
        // The saved selection is stored as a string. An empty value selects position 1, and a
        // non-numeric value makes toInt throw NumberFormatException.
        val savedTariffPosition = Prefs.getString("SELECTED_TARIFF")
        // Maps each tariff's upper-cased display name, in the default locale, to its large icon.
        // Default shares the comfort icon and lux shares the vip icon; if two names translate to
        // the same text, the later put wins.
        val tariffNamesResIds  = ArrayMap<String, Int>().apply {
            put(getString(R.string.tariff_econom).toUpperCase(), R.drawable.ic_tariff_econom_big)
            put(getString(R.string.tariff_comfort).toUpperCase(), R.drawable.ic_tariff_comfort_big)
            put(getString(R.string.tariff_universal).toUpperCase(), R.drawable.ic_tariff_universal_big)
            put(getString(R.string.tariff_business).toUpperCase(), R.drawable.ic_tariff_business_big)
            put(getString(R.string.tariff_minivan).toUpperCase(), R.drawable.ic_tariff_minivan_big)
            put(getString(R.string.tariff_microbus).toUpperCase(), R.drawable.ic_tariff_microbus_big)
            put(getString(R.string.tariff_van).toUpperCase(), R.drawable.ic_tariff_van_caddy_big)
            put(getString(R.string.tariff_vip).toUpperCase(), R.drawable.ic_tariff_vip_big)
            put(getString(R.string.tariff_freight).toUpperCase(), R.drawable.ic_tariff_truck_big)
            put(getString(R.string.tariff_default).toUpperCase(), R.drawable.ic_tariff_comfort_big)
            put(getString(R.string.tariff_lux).toUpperCase(), R.drawable.ic_tariff_vip_big)
        }
        // Each item gets a third of the host's device width in integer division, for example 1080
        // / 3 = 360 px, so about three tariffs fit across.
        tariffAdapter = TariffAdapter(
                context = activity,
                tariffs = ArrayList<Tariff>(),
                layoutManager = linearLayoutManager,
                elementWidth = listener.deviceWidth / 3,
                selectedTariffPosition = if (savedTariffPosition.isEmpty()) 1 else savedTariffPosition.toInt(),
                tarrifsIcons = tariffNamesResIds,
                listener = object : TariffAdapter.TariffAdapterListener{
                    override fun onAdapterItemClicked(tariff: Tariff) {
                        presenter.onTariffSelected(tariff)
                    }

                    // Shown as a long toast through showMessage.
                    override fun showInsupportedTariffError() {
                        showMessage(getString( R.string.dialog_msg_wrong_tariff))
                    }

                }
        )
        rvTariffs.adapter = tariffAdapter
        // Hides the error banner before the retry; showOrderCalculationError makes it visible
        // again if the new calculation fails.
        tvRepeat.setOnClickListener {
            rlErrorMessage.visibility = View.INVISIBLE
            presenter.onRepeatButton()
        }
    }


    /**
     * Dropping focus ends editing once the presenter has accepted the price.
     */
    override fun onCustomerPriceDone() {
        etCustomerPrice.clearFocus()
    }

    override fun setTime(time: String) {
        tvTimeInfo.text = time
    }

    /**
     * The no-argument form shows the "now" text instead of a formatted time.
     */
    override fun setTime() {
        tvTimeInfo.setText(R.string.nowtime)
    }

    override fun setPaymentMethod(paymentMethod: String) {
        tvPaymentInfo.text = paymentMethod
    }

    /**
     * The total price is shown by the host, not by this fragment.
     */
    override fun setTotalPrice(totalPriceText: String) {
        listener.setTotalPrice(totalPriceText)
    }

    override fun showMessage(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    override fun showNoCardMessage() {
        listener.showNoCardMessage()
    }

    override fun showOrderCalculationError() {
        rlErrorMessage.visibility = View.VISIBLE
    }

    override fun showDatepicker() {
        // fragmentManager is null while the fragment is detached, and then no picker is shown.
        fragmentManager?.let {
            // Showing a dialog fragment that is already added throws, so a second tap while the
            // picker is open is ignored; showNow adds it at once, so a second tap before it opens is
            // ignored too.
            if (!dateTimeDialog.isAdded)
                dateTimeDialog.showNow(it, "PendingOrderFragment")
        }
    }

    override fun hideDatepicker() {
        dateTimeDialog.dismiss()
    }

    override fun showServicePicker() {
        // As with the time picker, a second tap before or while the picker is open is ignored.
        if (!serviceFragment.isAdded)
            // Unlike the time picker, a null fragmentManager here throws through !!. It uses the
            // same tag string as the time picker.
            serviceFragment.showNow(fragmentManager!!, "PendingOrderFragment")
    }

    override fun showPaymentPicker() {
        // The tapped row's index in R.array.PaymentMethods goes to the presenter, so the
        // presenter's mapping depends on the order of that array.
        val builder = AlertDialog.Builder(context)
        val header = layoutInflater.inflate(R.layout.dialog_custom_header, null)
        val title = header.findViewById<TextView>(R.id.tv_custom_header)
        title.setText(R.string.orderdetail_payment_method)
        builder.setCustomTitle(header)
                .setItems(R.array.PaymentMethods) { _, which ->
                    presenter.onPaymentMethodSelected(which)
                }
                .create()
                .show()
    }

    /**
     * OK sends the edited text and Cancel drops the edits. The Clear button is added only when a
     * comment already exists, and it sends an empty string.
     */
    override fun showCustomerComment(comment: String) {
        val builder = AlertDialog.Builder(context)
        val header = layoutInflater.inflate(R.layout.dialog_custom_header, null)
        val title = header.findViewById<TextView>(R.id.tv_custom_header)
        title.setText(R.string.orderdetail_comment_to_driver)

        val customerCommentView = LayoutInflater.from(requireContext()).inflate(R.layout.element_customer_edit_text, null, false)
        customerCommentView.findViewById<AppCompatEditText>(R.id.etCustomerComment).apply {
            setText(comment)
        }
        val alertDialog = builder
                .setCustomTitle(header)
                .setView(customerCommentView)
                .setPositiveButton(cn.pedant.SweetAlert.R.string.dialog_ok) { _, _->
                    presenter.onCustomerComment(customerCommentView.findViewById<AppCompatEditText>(R.id.etCustomerComment).text.toString())
                }
                .setNegativeButton(cn.pedant.SweetAlert.R.string.dialog_cancel) { dialog, _ ->
                    dialog.cancel()
                }
        if (comment.isNotEmpty()) {
            alertDialog.setNeutralButton(R.string.dialog_clear) { _, _ ->
                presenter.onCustomerComment("")
            }
        }
        val dialog = alertDialog.create()
        // Button colours are set in the show listener because the dialog's buttons are only
        // available after it is shown; with no context the colour falls back to 0, which is
        // transparent.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context?.toColor(R.color.greenColor) ?:0)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context?.toColor(R.color.redColor) ?:0)
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context?.toColor(R.color.primaryColor) ?:0)
        }
        dialog.show()


    }

    /**
     * Ignored while the adapter is null.
     */
    override fun setTarifPosition(position: Int) {
        tariffAdapter?.setSelectedTariffPositon(position)
    }

    /**
     * A sravni result is appended to the current tariffs and refreshes tariffs.size items starting
     * at position 1. Any other result replaces the whole list, triggers a full refresh and then
     * calls onReload.
     */
    override fun updateTarrifs(tariffs: ArrayList<Tariff>,isSravni: Boolean) {
        if(isSravni){
            tariffAdapter?.addTariffs(tariffs)
            tariffAdapter?.notifyItemRangeChanged(1,tariffs.size)
        }else{
            tariffAdapter?.tariffs = tariffs
            tariffAdapter?.notifyDataSetChanged()
            tariffAdapter?.onReload()
        }
    }


    /**
     * Progress is shown both by this fragment's indicator and by the host, which the listener
     * notifies.
     */
    override fun showTariffsCalculationProgress() {
        tariffLoadingIndicator.visibility = View.VISIBLE
        listener.onTariffCalculation()
    }

    /**
     * INVISIBLE rather than GONE keeps the indicator's space, so the layout does not shift.
     */
    override fun hideTariffsCalculationProgress() {
        tariffLoadingIndicator.visibility = View.INVISIBLE
        listener.onTairffCalculationFinish()
    }


    override fun setPaymentTextCash() {
        tvPaymentInfo.setText(R.string.driveronmap_payment_cash)
    }

    override fun setPaymentTextCashless() {
        tvPaymentInfo.setText(R.string.driveronmap_payment_card)
    }

    override fun setPaymentTextBankCard() {
        tvPaymentInfo.setText(R.string.driveronmap_payment_binded_card)
    }

    /**
     * Closing is left to the host activity.
     */
    override fun closeView() {
        listener.onDetailIntentedClose()
    }

    /**
     * The host activity must implement this interface. It supplies the width used for the tariff
     * items and shows the total price, the missing-card message and tariff progress.
     */
    interface OrderDetailListener{
        val deviceWidth: Int
        fun onTariffCalculation()
        fun onTairffCalculationFinish()
        /**
         * The default null lets the host be called without a price text.
         */
        fun setTotalPrice(totalPriceText: String? = null)
        fun showNoCardMessage()
        fun onDetailIntentedClose()
    }
}
