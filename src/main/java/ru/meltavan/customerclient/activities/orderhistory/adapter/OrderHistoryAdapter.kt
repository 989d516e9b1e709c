/*
 * Binds order history rows for a list view and pulls each order's route map image in the
 * background. getView reuses rows through a ViewHolder stored in the view tag, so lookups happen
 * only when a row is inflated. It fills the order ID, time, route text, status, price, rating and
 * driver details. The image comes from staticMapsApiInteractor off the main thread and is loaded
 * into the row by Picasso. getView and getCount both read the orders field, which setData
 * replaces. The status colors are resolved once in init.
 */
package ru.meltavan.customerclient.activities.orderhistory.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import it.sephiroth.android.library.picasso.Picasso
import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.domain.interactors.StaticMapsApiInteractor
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.systemextensions.linq.QueryList

class OrderHistoryAdapter(private val context: Activity, private val imageHeight: Int, private val staticMapsApiInteractor: StaticMapsApiInteractor, private var orders: QueryList<Order>, private val layoutInflatter: LayoutInflater) : ArrayAdapter<Order>(context, R.layout.list_order_history, orders) {
    /**
     * Accent is used for the done status and red for every other status.
     */
    private val accentColor: Int
    private val redColor: Int

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var v = view
        var tvOrderId: TextView?
        var tvTime: TextView?
        var tvRoute: TextView?
        var tvStatus: TextView?

        var tvPrice: TextView?
        var tvDriverName: TextView?
        var tvDriverCarNTarif: TextView?
        var tvRating: TextView?
        var rbRating: RatingBar?

        val holder: ViewHolder
        // Only a fresh row pays for inflation and findViewById; a recycled row takes its holder
        // back from the tag.
        if (v == null) {
            v = this.layoutInflatter.inflate(R.layout.list_order_history, parent, false)
            holder = ViewHolder()
            holder.tvOrderId = v.findViewById<View>(R.id.loh_tvOrderId) as TextView?
            holder.tvTime = v.findViewById<View>(R.id.loh_tvOrderTime) as TextView?
            holder.tvStatus = v.findViewById<View>(R.id.loh_tvOrderStatus) as TextView?
            holder.tvDriverName = v.findViewById<View>(R.id.tv_driver_name) as TextView?
            holder.tvDriverCarNTarif = v.findViewById<View>(R.id.tv_tariff) as TextView?
            holder.tvPrice = v.findViewById<View>(R.id.price) as TextView?
            holder.tvRoute = v.findViewById<View>(R.id.tv_route) as TextView?
            holder.tvRating = v.findViewById<View>(R.id.tv_rating_hint) as TextView?
            holder.rbRating = v.findViewById<View>(R.id.rb_rating) as RatingBar?
            holder.ivImage = v.findViewById<View>(R.id.historyImage) as ImageView?
            v.tag = holder
        } else {
            holder = v.tag as ViewHolder
        }

        // The image height is forced to imageHeight on every bind. This holds for recycled rows
        // too, and it is skipped when the row has no image view.
        var layoutParams: ViewGroup.LayoutParams? = if (holder.ivImage != null) holder.ivImage!!.layoutParams else null
        if (layoutParams != null)
            layoutParams.height = this.imageHeight
        if (holder.ivImage != null)
            holder.ivImage!!.layoutParams = layoutParams

        tvOrderId = holder.tvOrderId
        tvTime = holder.tvTime
        val order = this.orders.get(position)

        // A recycled row drops the image request of the order it showed before, so a late answer
        // cannot put that order's map into it.
        holder.imageSubscription?.dispose()
        // imagePath is treated as a local file and loaded through a file URL; fit scales it to the
        // image view. Errors are only printed.
        holder.imageSubscription = this.staticMapsApiInteractor.getRouteImage(order).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ imagePath -> Picasso.with(context).load("file://" + imagePath).fit().into(holder.ivImage) }) { throwable -> throwable.printStackTrace() }

        if (tvOrderId != null)
            tvOrderId!!.text = order.getID().toString()
        if (tvTime != null)
            tvTime!!.text = order.getDate()
        val routeBuilder = StringBuilder()
        tvRoute = holder.tvRoute

        val points = order.getRoute().getPoints()
        var i = 0
        // Builds the route text from points whose ID is not -1. The separator goes only between
        // shown points, so points A, B, C give "A -> B -> C".
        while (i < points.size) {
            if (points[i].getID() == -1) {
                i++
                continue
            }

            if (routeBuilder.isNotEmpty())
                routeBuilder.append(" -> ")
            routeBuilder.append(points[i].asString())
            i++
        }

        val rating = order.rating
        // Rating views are made visible only for a rate above zero, and hidden again otherwise.
        if (rating != null && rating.rate > 0) {
            tvRating = holder.tvRating

            if (tvRating != null)
                tvRating.visibility = View.VISIBLE
            rbRating = holder.rbRating

            if (rbRating != null)
                rbRating.visibility = View.VISIBLE
            if (rbRating != null)
                rbRating.rating = rating.rate.toFloat()
        } else {
            holder.tvRating?.visibility = View.GONE
            holder.rbRating?.visibility = View.GONE
        }
        if (tvRoute != null)
            tvRoute.text = routeBuilder.toString()
        // Only an exact match with the STATUS_DONE text gets the accent color.
        if (order.status.name == STATUS_DONE) {
            tvStatus = holder.tvStatus
            if (tvStatus != null)
                tvStatus.setTextColor(this.accentColor)
        } else {
            tvStatus = holder.tvStatus
            if (tvStatus != null)
                tvStatus.setTextColor(this.redColor)
        }
        // The status text is the same name that was used to choose the color.
        tvStatus = holder.tvStatus
        if (tvStatus != null)
            tvStatus.text = order.status.name

        // For a cost of 250 this gives the price label, " 250 ", then the rub label.
        val priceText = context.getString(R.string.price) + " " + order.cost.toString() + " " + context.getString(R.string.rub)
        tvPrice = holder.tvPrice
        if (tvPrice != null)
            tvPrice.text = priceText
        // Driver name, tariff and car are filled only when the driver ID is not -1, and emptied
        // otherwise.
        if (order.driver.getID() != -1) {
            tvDriverName = holder.tvDriverName
            if (tvDriverName != null)
                tvDriverName.text = order.driver.name
            tvDriverCarNTarif = holder.tvDriverCarNTarif
            if (tvDriverCarNTarif != null)
                // This view is made visible here but is not hidden in the no-driver branch; there
                // only its text is cleared.
                tvDriverCarNTarif.visibility = View.VISIBLE
            // For tariff "Economy" and car "Kia" this yields "Economy - Kia".
            val driverCarNTarif = order.tariff.name + " - " + order.driver.car.name
            tvDriverCarNTarif = holder.tvDriverCarNTarif
            if (tvDriverCarNTarif != null)
                tvDriverCarNTarif.text = driverCarNTarif
        } else {
            holder.tvDriverName?.text = ""
            holder.tvDriverCarNTarif?.text = ""
        }
        // v cannot be null here because a missing view was inflated above.
        return v!!
    }

    override fun getCount(): Int {
        // This follows the orders field, so after setData the count matches the new list.
        return this.orders.size
    }

    /**
     * Only the field is replaced; the list passed to the ArrayAdapter constructor is left as it
     * was.
     */
    fun setData(orders: QueryList<Order>) {
        this.orders = orders
    }

    /**
     * Holds one row's child views so that they are looked up once per inflated row.
     */
    class ViewHolder {
        var tvOrderId: TextView? = null
        var tvTime: TextView? = null
        var tvStatus: TextView? = null
        var tvDriverName: TextView? = null
        var tvDriverCarNTarif: TextView? = null
        var tvPrice: TextView? = null
        var tvRoute: TextView? = null
        var tvRating: TextView? = null
        var rbRating: RatingBar? = null


        var ivImage: ImageView? = null
        /**
         * The row's pending map request, disposed when the row is bound to another order.
         */
        var imageSubscription: Disposable? = null
    }

    companion object {
        /**
         * Compared against the order status name in getView.
         */
        val STATUS_DONE = "Заказ благополучно завершён"
    }

    /**
     * Runs after the constructor properties are set, so context is available to resolve the
     * colors.
     */
    init {
        this.accentColor = ContextCompat.getColor(context, R.color.accentColor)
        this.redColor = ContextCompat.getColor(this.context, R.color.redColor)
    }
}
