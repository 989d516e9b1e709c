/*
 * Shows the customer's payment history for a period chosen in a spinner. onCreateView builds the
 * whole data chain by hand: a Gson-backed DAO over the "payment" table, a billing API interactor
 * and a cursor mapper are combined into a HistoryPaymentRepository, which is handed to the
 * presenter. Spinner choices and swipe-to-refresh both go to presenter.onLoadFromHistory with the
 * shared selectedPeriod. The presenter answers through the view callbacks at the end of the class.
 * presenter must exist before onStart, which onCreateView guarantees.
 */
package ru.meltavan.customerclient.activities.customerbalance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.activities.customerbalance.adapter.PaymentsHistoryAdapter
import ru.meltavan.customerclient.activities.customerbalance.mvp.PaymentsHistoryPresenter
import ru.meltavan.customerclient.activities.customerbalance.mvp.PaymentsHistoryView
import ru.meltavan.customerclient.data.database.daoimpl.HistoryDataDAO
import ru.meltavan.customerclient.data.mapperImpl.PaymentCursorMapper
import ru.meltavan.customerclient.data.network.apiproviders.SeDiBillingApiProvider
import ru.meltavan.customerclient.data.repositoriesimpl.HistoryPaymentRepository
import ru.meltavan.customerclient.domain.interactors.SeDiBillingApiInteractor
import ru.meltavan.customerclient.newdatasharing.Payment
import ru.meltavan.customerclient.presentation.App
import ru.meltavan.customerclient.systemextensions.DateTime
import ru.meltavan.customerclient.systemextensions.linq.QueryList

/**
 * Fragment for showing payment history
 */
class PaymentsHistoryFragment : Fragment(), PaymentsHistoryView {

    private val TABLE_PAYMENT = "payment"

    // Controls //
    private lateinit var srlPaymentsContainer: SwipeRefreshLayout
    private lateinit var paymentsHistoryAdapter: PaymentsHistoryAdapter

    // Data //
    private lateinit var selectedPeriod: DateTime

    // Logic //
    private lateinit var presenter: PaymentsHistoryPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_payments_history, null, false)

        srlPaymentsContainer = view.findViewById(R.id.slrPaymentsContainer)
        srlPaymentsContainer.setOnRefreshListener {

            // Refresh reuses whatever start date the spinner last produced; it does not recompute
            // it.
            presenter.onLoadFromHistory(selectedPeriod)
        }


        val rvPayments = view.findViewById<RecyclerView>(R.id.rvPayments)
        // Starts with no data; rows appear only after the presenter calls showPayments.
        paymentsHistoryAdapter = PaymentsHistoryAdapter(context, null, inflater)

        rvPayments.adapter = paymentsHistoryAdapter

        val spnrPeriod = view.findViewById<Spinner>(R.id.spnrPeriod)
        // Spinner positions from the TimePeriods array are matched by index in the when below, so
        // the array order must stay month, week, day.
        val periodList = ArrayAdapter(context!!, R.layout.list_list_view_element, R.id.tvListViewElement, resources.getStringArray(R.array.TimePeriods))
        spnrPeriod.adapter = periodList
        spnrPeriod.setSelection(0)

        // Initial period is one month back from now, matching selection 0; unlike later choices it
        // keeps the current time of day rather than 23:59.
        selectedPeriod = DateTime.Now()
        selectedPeriod.addMonth(-1)

        val gson = Gson()
        val dao = HistoryDataDAO<Payment>(context, TABLE_PAYMENT, 1, gson)

        val apiProvider = SeDiBillingApiProvider()


        val repository = HistoryPaymentRepository(dao, SeDiBillingApiInteractor(App.authManager.authMap, gson, apiProvider.sediBillingApi), PaymentCursorMapper(gson))

        presenter = PresenterPaymentsHistory(this, repository)

        spnrPeriod.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {}

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // Resetting first keeps choices from stacking: without it, picking "week" twice
                // would move the start back 14 days instead of 7. A position outside 0..2 leaves
                // the start at today 23:59.
                resetPeriod()

                when (position) {
                    0 -> selectedPeriod.addMonth(-1)
                    1 -> selectedPeriod.addDay(-7)
                    2 -> selectedPeriod.addDay(-1)
                }

                presenter.onLoadFromHistory(selectedPeriod)
            }
        }

        return view
    }

    /**
     * Replaces selectedPeriod with a new object set to today at 23:59, which is the base that
     * onItemSelected subtracts from.
     */
    private fun resetPeriod() {

        selectedPeriod = DateTime.Now()
        selectedPeriod.setHour(23)
        selectedPeriod.setMinute(59)
    }

    override fun onStart() {
        super.onStart()
        // Paired with onViewStopped in onStop, so the presenter is active only while the fragment
        // is started.
        presenter.onViewStarted()
    }

    override fun onStop() {
        super.onStop()
        presenter.onViewStopped()
    }

    override fun showPayments(payments: QueryList<Payment>) {

        // The adapter is given the whole list and then redrawn completely.
        paymentsHistoryAdapter.setData(payments)
        paymentsHistoryAdapter.notifyDataSetChanged()
    }

    override fun showError(message: String) {

        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    override fun showRefreshIndicator() {

        // The presenter toggles this indicator around loads, including ones the user did not start
        // by swiping.
        srlPaymentsContainer.isRefreshing = true
    }

    override fun hideRefreshIndicator() {

        srlPaymentsContainer.isRefreshing = false
    }
}
