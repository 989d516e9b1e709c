/*
 * Shows the customer's active orders as cards in a RecyclerView and lets the user open an order on
 * the map or cancel it. The hosting Context must implement SendOrderListener; the adapter casts it
 * at construction and reports map clicks, successful cancellations and failed cancellations
 * through it. Cancellation goes through ActiveOrdersInteractor, with a progress dialog shown until
 * the result is handled on the main thread. The orders live in sendOrders, which updateOrders
 * refills in place and a successful cancelOrder shrinks.
 */
package ru.meltavan.customerclient.activities.myorder

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics

import io.reactivex.android.schedulers.AndroidSchedulers

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.domain.interactors.ActiveOrdersInteractor
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.presentation.App
import ru.meltavan.customerclient.presentation.utils.DialogFartory
import ru.meltavan.customerclient.systemextensions.asyncaction.CustomProgressBar
import ru.meltavan.customerclient.systemextensions.linq.QueryList

class ActiveOrdersAdapter(val context: Context,
                          private val sendOrders: QueryList<Order>,
                          val inflater: LayoutInflater,
                          private val activeOrdersInteractor: ActiveOrdersInteractor) : RecyclerView.Adapter<ActiveOrdersAdapter.Viewholder>() {
    /**
     * Read once at construction; falls back to "₽" when there is no login info or it has no
     * currency.
     */
    private val currency: String = App.authManager.loginInfo?.currency?: "₽"
    /**
     * The cast throws ClassCastException at construction if the Context does not implement
     * SendOrderListener.
     */
    private val listener: SendOrderListener = context as SendOrderListener

    interface SendOrderListener {
        fun onMapButtonClicked(order: Order)
        fun onOrderDeleted(position: Int)
        fun onOrderDeletionError()
    }

    /**
     * Each child view is looked up once per inflated card, and each lookup assumes list_send_order
     * has that id with that view type, or construction throws.
     */
    inner class Viewholder(var cardView: CardView) : RecyclerView.ViewHolder(cardView) {
        var goToMap: ImageButton = cardView.findViewById<View>(R.id.ib_go_to_map) as ImageButton
        var deleteOrder: ImageButton = cardView.findViewById<View>(R.id.ib_delete_order) as ImageButton
        var activeRouteContainer: LinearLayout = cardView.findViewById<View>(R.id.ll_active_route_container) as LinearLayout
        var carInfo: LinearLayout = cardView.findViewById<View>(R.id.ll_car_info) as LinearLayout
        var ivTime: ImageView = cardView.findViewById<View>(R.id.lso_ivTime) as ImageView
        var ivPrice: ImageView = cardView.findViewById<View>(R.id.lso_ivCost) as ImageView
        var ivStatus: ImageView = cardView.findViewById<View>(R.id.lso_ivStatus) as ImageView
        var ivCar: ImageView = cardView.findViewById<View>(R.id.iv_car) as ImageView
        var tvHeader: TextView = cardView.findViewById<View>(R.id.tv_order_header) as TextView
        var tvTime: TextView = cardView.findViewById<View>(R.id.lso_tvTime) as TextView
        var tvPrice: TextView = cardView.findViewById<View>(R.id.lso_tvCost) as TextView
        var tvStatus: TextView = cardView.findViewById<View>(R.id.lso_tvStatus) as TextView
        var tvCar: TextView = cardView.findViewById<View>(R.id.tvCarInfo) as TextView

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActiveOrdersAdapter.Viewholder {
        val view = inflater.inflate(R.layout.list_send_order, parent, false)
        return Viewholder(view as CardView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ActiveOrdersAdapter.Viewholder, position: Int) {
        val order = sendOrders[position]
        val route = order.route
        // Recycled holders still carry the address rows of the order they showed before, so the
        // container is emptied before the rows are rebuilt.
        holder.activeRouteContainer.removeAllViews()
        for (i in 0 until route.size()) {
            // The row is inflated with no parent, so layout params on the row's root in the XML
            // are not applied.
            val linearLayout = (inflater.inflate(R.layout.items_details_address_line, null) as LinearLayout)
            (linearLayout.findViewById<View>(R.id.tv_details_address) as TextView).text = route.getByIndex(i).asString()
            // Only the last stop hides its indicator line: for a route of 3 stops, i = 2 matches
            // size() - 1. INVISIBLE keeps the line's space in the layout.
            if (i == route.size() - 1)
                linearLayout.findViewById<View>(R.id.v_indicator_line).visibility = View.INVISIBLE
            holder.activeRouteContainer.addView(linearLayout)
        }

        holder.tvTime.text = order.date
        val cost = order.cost
            holder.tvHeader.text = "ЗАКАЗ: ${order.id}"

        holder.tvPrice.text = String.format(context.getString(R.string.order_order_cost), cost,currency)
        // The text is always set, but the price is shown only for a positive cost; a cost of 0
        // hides it with GONE.
        holder.tvPrice.visibility = if (cost > 0) View.VISIBLE else View.GONE

        holder.tvStatus.text = order.status.name

        // The car row is shown only when the order has a driver with car info; a recycled card
        // hides the row of the order it showed before.
        if (order.driver != null){
            val driverCarInfo = order.driverCarInfo
            if (!TextUtils.isEmpty(driverCarInfo)){
                holder.tvCar.text = driverCarInfo
                holder.carInfo.visibility = View.VISIBLE
            } else {
                holder.carInfo.visibility = View.GONE
            }
        } else {
            holder.carInfo.visibility = View.GONE
        }

        // The position is captured at bind time and handed to cancelOrder when the user confirms
        // the dialog; the negative button does nothing.
        holder.deleteOrder.setOnClickListener {
            DialogFartory.getAlertDialog(
                this.context,
                this.inflater,
                context.getString(
                    R.string.dialog_remove
                ),
                context.getString(R.string.driveronmap_cancel_order_question),
                { _, _ -> cancelOrder(order, position) },
                { _, _ -> }, DialogFartory.DialogType.question).show()
        }
    // One lambda serves both the map button and a tap anywhere on the card.
    val toOrderListener: (View) -> Unit = { _ ->
        listener.onMapButtonClicked(order)
    }
        holder.goToMap.setOnClickListener(toOrderListener)
        holder.cardView.setOnClickListener(toOrderListener)


    }

    /**
     * The returned subscription is not kept, which is why the CheckResult lint warning is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    fun cancelOrder(sendOrder: Order, position: Int) {
        val progressBar = CustomProgressBar(context, R.style.ProgressDialog, R.string.msg_delete_order, 80)
        progressBar.show()
        // Results are observed on the main thread so the dialog dismissal, listener calls and
        // toast all run on the UI thread.
        activeOrdersInteractor.cancelOrder(sendOrder).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    progressBar.dismiss()
                    FirebaseAnalytics.getInstance(context).logEvent("order_cancelation",null)
                    // On success the listener gets the bind-time position first, then the order is
                    // removed from sendOrders by object, not by index.
                    if(it.success){
                        listener.onOrderDeleted(position)
                        sendOrders.remove(sendOrder)
                    } else
                        listener.onOrderDeletionError()
                }, {
                    // On error the dialog is closed and the throwable's message is shown;
                    // sendOrders is left unchanged.
                    progressBar.dismiss()
                    Toast.makeText(context,it.message, Toast.LENGTH_SHORT).show()
                })
    }

    /**
     * Refills the same list instance the adapter was built with; no notify call is made here.
     */
    fun updateOrders(orders: QueryList<Order>){
        sendOrders.clear()
        sendOrders.addAll(orders)
    }

    /**
     * The count follows sendOrders, so it changes with updateOrders and with successful
     * cancellations.
     */
    override fun getItemCount():Int = sendOrders.size

}
