/*
 * Shows the customer's active orders in a list and keeps that list in step with the shared
 * ActiveOrdersManager. onCreate builds the repository and interactor chain and subscribes to the
 * manager, and onDestroy unsubscribes. onStart and every onUpdate create a fresh adapter over the
 * current orders. The adapter reports cancellation results and map-button taps back through the
 * listener methods.
 */
package ru.meltavan.customerclient.activities.myorder

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.BaseActivity
import ru.meltavan.customerclient.activities.mapview.DriverOnMapActivity
import ru.meltavan.customerclient.data.mapperImpl.RouteToAddressMapper
import ru.meltavan.customerclient.data.network.apiproviders.SeDiOrderApiProvider
import ru.meltavan.customerclient.data.repositoriesimpl.ActiveOrdersRepositoryImpl
import ru.meltavan.customerclient.domain.interactors.ActiveOrdersInteractor
import ru.meltavan.customerclient.domain.managers.ActiveOrdersManager
import ru.meltavan.customerclient.domain.models.sedi.customer.LoginInfo
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.domain.repositories.ActiveOrdersRepository
import ru.meltavan.customerclient.presentation.App
import ru.meltavan.customerclient.systemextensions.linq.QueryList
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

class ActiveOrdersActivity : BaseActivity(), ActiveOrdersManager.OrdersUpdateSubscriber, ActiveOrdersAdapter.SendOrderListener {
    private lateinit var interactor: ActiveOrdersInteractor
    private lateinit var rlRecyclerView: RecyclerView
    private lateinit var inflater: LayoutInflater
    private var mAdapter: ActiveOrdersAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_my_order)
        val toolbar = findViewById<Toolbar>(ru.meltavan.customer.komfortnoe.R.id.toolbar)
        setSupportActionBar(toolbar)

        val ab = supportActionBar
        if (ab != null) {
            ab.setTitle(R.string.activity_active_orders)
            ab.setDisplayHomeAsUpEnabled(true)
        }

        // With no login info in memory, one is rebuilt from the phone and email stored in Prefs
        // under the fixed name "User", so the repository below can still be created.
        if (App.authManager.loginInfo == null) {
            val phone = Prefs.getString("USER_PHONE")
            val email = Prefs.getString("USER_EMAIL")
            App.authManager.loginInfo = LoginInfo("User", phone, email)
        }

        val api = SeDiOrderApiProvider().sediOrderApi
        val mapper = RouteToAddressMapper()
        // The non-null assertion relies on the assignment just above having filled loginInfo when
        // it was missing.
        val repository: ActiveOrdersRepository = ActiveOrdersRepositoryImpl(api, mapper, App.authManager.authMap, App.authManager.loginInfo!!)
        interactor = ActiveOrdersInteractor(repository)
        inflater = this.layoutInflater
        rlRecyclerView = findViewById(R.id.rv_active_orders)
        // Subscribing here pairs with the unsubscribe in onDestroy, so the manager keeps calling
        // onUpdate for the whole life of the activity, including while it is stopped.
        ActiveOrdersManager.subscribe(this)
    }

    override fun onStart() {
        super.onStart()

        // Built on every start, so returning from another screen shows the manager's current list
        // rather than one captured in onCreate.
        mAdapter = ActiveOrdersAdapter(this, ActiveOrdersManager.activeOrders, inflater, interactor)
        rlRecyclerView.adapter = mAdapter
    }

    override fun onDestroy() {
        super.onDestroy()

        ActiveOrdersManager.unsubscribe(this)
    }

    override fun onUpdate(orders: QueryList<Order>) {
        // Each pushed update swaps in a new adapter over the given list instead of changing the
        // existing one.
        rlRecyclerView.adapter = ActiveOrdersAdapter(this, orders, inflater, interactor)
    }

    override fun onOrderDeleted(position: Int) {
        // The position comes from the adapter, so it must index the manager's own list in the same
        // order for the right order to be removed.
        ActiveOrdersManager.removeActiveOrderByPosition(position)
        showMessage(R.string.order_cancelation_success)
    }

    override fun onOrderDeletionError() {
        showMessage(R.string.driveronmap_cancellation_not_possible)
    }

    override fun onMapButtonClicked(order: Order) {
        val intent = Intent(this, DriverOnMapActivity::class.java)
        // The order is passed by ID only, under the extra key "orderId", and the receiving
        // activity must read that same key.
        intent.putExtra("orderId", order.ID)
        startActivity(intent)
    }

    private fun showMessage(stringResource: Int) {
        Toast.makeText(this, stringResource, Toast.LENGTH_LONG).show()
    }
}
