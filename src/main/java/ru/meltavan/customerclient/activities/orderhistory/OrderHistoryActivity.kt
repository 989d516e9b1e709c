/*
 * Shows past orders in a pull-to-refresh list, filtered by two spinners for period and order
 * status. onCreate builds a repository over a local history database and the SeDi order API, and a
 * presenter that also gets a DatabaseHelper opened on the "route" name. Every spinner selection
 * and every refresh calls presenter.loadOrders with the current selectedPeriod and selectedType,
 * and the presenter answers through the HistoryView callbacks. A long press on an order offers
 * copying it or saving it as a named route, both passed to the presenter by row position. A route
 * returned by the presenter goes back to the caller as JSON, and the activity finishes.
 */
package ru.meltavan.customerclient.activities.orderhistory

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson

import kotlin.text.replace

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.BaseActivity
import ru.meltavan.customerclient.activities.orderhistory.adapter.OrderHistoryAdapter
import ru.meltavan.customerclient.activities.orderhistory.mvp.HistoryPresenter
import ru.meltavan.customerclient.activities.orderhistory.mvp.HistoryView
import ru.meltavan.customerclient.data.database.DatabaseHelper
import ru.meltavan.customerclient.data.database.daoimpl.HistoryDataDAO
import ru.meltavan.customerclient.data.mapperImpl.OrderCursorMapper
import ru.meltavan.customerclient.data.network.apiproviders.HereStaticMapsApiProvider
import ru.meltavan.customerclient.data.network.apiproviders.SeDiOrderApiProvider
import ru.meltavan.customerclient.data.repositoriesimpl.HistoryOrderRepository
import ru.meltavan.customerclient.domain.interactors.StaticMapsApiInteractor
import ru.meltavan.customerclient.domain.models.enums.OrderStatuses
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.newdatasharing._Route
import ru.meltavan.customerclient.presentation.App
import ru.meltavan.customerclient.systemextensions.DateTime
import ru.meltavan.customerclient.systemextensions.linq.QueryList

class OrderHistoryActivity : BaseActivity(), HistoryView {

    /**
     * Assigned in onCreate before initUIComponents, which installs listeners that call it.
     */
    private lateinit var presenter: HistoryPresenter

    private lateinit var srlOrderHistoryContainer: SwipeRefreshLayout
    private lateinit var lvOrderHistoryView: ListView

    private lateinit var periods: Array<String>
    private lateinit var types: Array<String>

    /**
     * Null means no status filter (type spinner position 0); otherwise the statuses the loaded
     * orders are limited to.
     */
    private var selectedType: Array<OrderStatuses>? = null
    /**
     * Start of the period passed to loadOrders, first set to one month before now in onCreate.
     * SpinnerItemSelected later replaces it with a new object rather than mutating a shared one.
     */
    private lateinit var selectedPeriod: DateTime

    private var orderHistoryAdapter: OrderHistoryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_history)
        setSupportActionBar(findViewById<Toolbar>(ru.meltavan.customer.komfortnoe.R.id.toolbar))
        supportActionBar?.setTitle(R.string.activity_order_history)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val gson = Gson()
        val mapper = OrderCursorMapper(gson)
        // Order history store on the DATABASE_HISTORY name, version 1, sharing the same Gson
        // instance as the mapper and repository.
        val database = HistoryDataDAO<Order>(this, DATABASE_HISTORY, 1, gson)
        val network = SeDiOrderApiProvider().sediOrderApi
        val orderRepository = HistoryOrderRepository(database, gson, App.authManager.authMap, network, mapper)
        presenter = OrderHistoryPresenter(this, DatabaseHelper(this, DATABASE_TABLE, 1, gson), orderRepository)
        periods = this.resources.getStringArray(R.array.TimePeriods)
        types = this.resources.getStringArray(R.array.Type)
        selectedPeriod = DateTime.Now()
        selectedPeriod.addMonth(-1)
        initUIComponents()
    }

    private fun initUIComponents() {
        lvOrderHistoryView = findViewById(R.id.oha_lvOrders)
        //region Init time and type filters
        val spnrPeriod = findViewById<Spinner>(R.id.spnrPeriod)
        // Period and type spinners share one listener class, which tells them apart by the id of
        // the selected view's parent.
        spnrPeriod.adapter = createAdapter(periods)
        spnrPeriod.onItemSelectedListener = SpinnerItemSelected()
        spnrPeriod.setSelection(0)
        val spnrType = findViewById<Spinner>(R.id.spnrType)
        spnrType.adapter = createAdapter(types)
        spnrType.onItemSelectedListener = SpinnerItemSelected()
        spnrType.setSelection(0)
        //endregion

        srlOrderHistoryContainer = findViewById(R.id.slrPaymentsContainer)
        srlOrderHistoryContainer.setColorSchemeResources(R.color.secondaryColor)
        // Pull-to-refresh reloads with whatever filters the spinners last set, without resetting
        // them.
        srlOrderHistoryContainer.setOnRefreshListener { presenter.loadOrders(selectedPeriod, selectedType) }
        registerForContextMenu(lvOrderHistoryView)
    }

    /**
     * A null list is ignored and the current contents stay. The first non-null list builds the
     * adapter and its static-map helper; later lists only replace the adapter's data and redraw.
     */
    override fun showOrders(orders: QueryList<Order>?) {
        if (orders == null) return
        if (orderHistoryAdapter == null) {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            // Map image width is the screen width divided by 1.8, e.g. 1080 px gives 600.0,
            // truncated to 600 when passed to the adapter.
            val width = metrics.widthPixels / 1.8
            // The '#' is stripped from the color's string form before it goes to the maps
            // interactor; the accent color is passed twice below, after the secondary color.
            val color = getString(R.color.accentColor).replace("#", "")
            val client = HereStaticMapsApiProvider().hereStaticMapsApi
            val appId = getString(R.string.hereApiAppId)
            val appCode = getString(R.string.hereApiAppCode)
            val cacheDir = filesDir
            val firstIconColor = getString(R.color.secondaryColor).replace("#", "")
            val mapsApi = StaticMapsApiInteractor(client, appId, appCode, cacheDir, firstIconColor, color, color)
            orderHistoryAdapter = OrderHistoryAdapter(this, width.toInt(), mapsApi, orders, this.layoutInflater)
            lvOrderHistoryView.adapter = orderHistoryAdapter
            registerForContextMenu(lvOrderHistoryView)
        } else {
            orderHistoryAdapter?.setData(orders)
            orderHistoryAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Menu items are added only for the orders list. They carry no ids, so onContextItemSelected
     * matches them by title.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo)
        if (v.id == R.id.oha_lvOrders) {
            menu.setHeaderTitle(getString(R.string.history_order_action))
            menu.add(R.string.history_copy_order)
            menu.add(R.string.history_save_as_my_route)
        }
    }

    /**
     * position is the long-pressed row's index in the list and is passed unchanged to the
     * presenter.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        val menuInfo = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val position = menuInfo.position

        if (item.title == getString(R.string.history_copy_order)) {
            presenter.onSetFromHistory(position)
            return true
        }
        if (item.title == getString(R.string.history_save_as_my_route)) {
            //region Диалог для ввода имени
            val inflater = layoutInflater
            val customHeader = inflater.inflate(R.layout.dialog_custom_header, null)
            val tvCustomHeader = customHeader.findViewById<TextView>(R.id.tv_custom_header)
            tvCustomHeader.setText(R.string.main_route_name)

            val customBody = inflater.inflate(R.layout.custom_edit_text, null)
            val customBodyEditText = customBody.findViewById<EditText>(R.id.et_route_name)
            customBodyEditText.setHint(R.string.main_msg_input_name)

            val alertDialog = AlertDialog.Builder(this)
                    .setCustomTitle(customHeader)
                    .setView(customBody)
                    .setPositiveButton(cn.pedant.SweetAlert.R.string.dialog_ok) { dialog, which ->
                        val editTextValue = customBodyEditText.text.toString().trim({ it <= ' ' })
                        presenter.onSaveFromHistory(position, editTextValue)
                    }
                    .setNegativeButton(cn.pedant.SweetAlert.R.string.dialog_cancel,
                            { dialog, which -> })
                    .create()
            alertDialog.show()
            return true
        }
        // Returning false lets other handlers process items this activity does not recognise.
        return false
    }

    override fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun showRefreshIndicator() {
        srlOrderHistoryContainer.isRefreshing = true
    }

    override fun hideRefreshIndicator() {
        srlOrderHistoryContainer.isRefreshing = false
    }

    /**
     * The route is serialized with Gson under ROUTE_EXTRA with RESULT_OK, so it reaches a caller
     * that started this activity for a result before the activity closes.
     */
    override fun setRouteFromHistory(route: _Route) {
        val gson = Gson()
        val intent = Intent()
        intent.putExtra(ROUTE_EXTRA, gson.toJson(route))
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun createAdapter(array: Array<String>): ArrayAdapter<String> {
        return ArrayAdapter(this, R.layout.list_list_view_element, R.id.tvListViewElement, array)
    }

    inner class SpinnerItemSelected : AdapterView.OnItemSelectedListener {

        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            // A null view gives no parent to inspect, so the selection is ignored and no reload
            // happens.
            if (view == null) return
            val layout = view.parent as View
            when (layout.id) {
                R.id.spnrPeriod -> {
                    // Offsets apply to a fresh "today at 23:59", e.g. position 1 gives 23:59 seven
                    // days back; the last 24 hours count back from now. Without the reset, repeated
                    // selections would keep moving the date back.
                    resetPeriod()
                    when (position) {
                        0 -> selectedPeriod.addMonth(-1)
                        1 -> selectedPeriod.addDay(-7)
                        2 -> selectedPeriod.addDay(-1)
                        3 -> {
                            selectedPeriod = DateTime.Now()
                            selectedPeriod.addDay(-1)
                        }
                    }
                }
                R.id.spnrType -> {
                    // Positions outside 0–3 leave the previous selectedType unchanged.
                    when (position) {
                        0 -> selectedType = null
                        1 -> selectedType = arrayOf(OrderStatuses.doneOk)
                        2 -> selectedType = arrayOf(OrderStatuses.cancelled, OrderStatuses.trycancel)
                        3 -> selectedType = arrayOf(OrderStatuses.doneOk, OrderStatuses.donenoclient)
                    }
                }
            }
            // Runs after either spinner changes, reloading with both current filters together.
            presenter.loadOrders(selectedPeriod, selectedType)
        }

        /**
         * Builds a new DateTime set to 23:59 today; only the hour and minute are changed here.
         */
        private fun resetPeriod() {
            selectedPeriod = DateTime.Now()
            //region TODO USE BASE CONSTANTS
            selectedPeriod.setHour(23)
            selectedPeriod.setMinute(59)
            //endregion
        }

        override fun onNothingSelected(parent: AdapterView<*>) {

        }
    }

    /**
     * ROUTE_EXTRA is the key the result intent uses for the route JSON. The other two names select
     * the database files opened in onCreate.
     */
    companion object {
        val DATABASE_TABLE = "route"
        val DATABASE_HISTORY = "history"
        val ROUTE_EXTRA = "routeExtra"

    }
}
