/*
 * Shows tariffs as fixed-width cards, keeps one card highlighted as the selected tariff, and
 * reports taps to a listener. Each bind resets a card to inactive, registers it in mCardViews
 * under its adapter position, and installs a click handler. That handler notifies the listener,
 * greys the previous selection, highlights this card, scrolls and stores the new position.
 * onReload greys every registered card, scrolls to the stored position and clicks that card after
 * a delay, so a programmatic selection goes through the same click path. Clicks change nothing
 * while listener is null.
 */
package ru.meltavan.customerclient.activities.orderdetails.adapter

import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.domain.models.sedi.Tariff

/**
 * selectedTariffPosition starts at 1 unless given. tarrifsIcons must hold a "DEFAULT" entry for
 * names without their own icon, or the !! in onBindViewHolder throws.
 */
class TariffAdapter(private val context: Context,
                    var tariffs: ArrayList<Tariff> = arrayListOf(),
                    private val layoutManager: LinearLayoutManager,
                    private val elementWidth: Int,
                    private var selectedTariffPosition: Int = 1,
                    private val tarrifsIcons: ArrayMap<String, Int> = ArrayMap(),
                    private var listener: TariffAdapterListener?) : RecyclerView.Adapter<TariffAdapter.ViewHolder>() {

    /**
     * Maps an adapter position to the card last bound there. Positions never bound have no entry,
     * so uncheckTariff and selectTariff do nothing for them.
     */
    private val mCardViews: SparseArray<CardView> = SparseArray()

    /**
     * One scroller instance is reused for every scroll. SNAP_TO_START aligns the target card with
     * the start edge.
     */
    private val smoothScroller = object: LinearSmoothScroller(context) {
        override fun getHorizontalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

    /**
     * The z and scale animations run only on API 21 and above. Older devices get only the colour
     * changes.
     */
    private fun isBiggerThanLollipopSDK() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    /**
     * Only stores the position. Cards change look only at the next onReload or click.
     */
    fun setSelectedTariffPositon(positon: Int) {
        selectedTariffPosition = positon
    }

    private fun getView(positon: Int): View? {
        return mCardViews.get(positon)
    }

    fun onReload() {
        for (i in 0 until tariffs.size) {
            uncheckTariff(i)
        }

        val pos = selectedTariffPosition

        // A stored position past the end of the list reports an error and selects nothing, for
        // example position 5 with 3 tariffs.
        if (pos >= tariffs.size) {
            listener?.showInsupportedTariffError()
        } else {
            scrollToPositon(pos)
            // The 200 ms delay gives the scroll time to bind the target card. If the card is still
            // unregistered by then, getView returns null and nothing is clicked. Handler() takes
            // the calling thread's looper, so this must run on a looper thread.
            Handler().postDelayed({
                selectTariff(pos)
            }, 200)
        }
    }

    private fun selectTariff(position: Int) {
        getView(position)?.performClick()
    }

    fun setListener(listener: TariffAdapterListener) {
        this.listener = listener
    }

    interface TariffAdapterListener {
        fun onAdapterItemClicked(tariff: Tariff)
        fun showInsupportedTariffError()
    }

    /**
     * Appends without notifying the RecyclerView, so the caller has to call a notify method.
     */
    fun addTariffs(tariffs: ArrayList<Tariff>) {
        this.tariffs.addAll(tariffs)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tariff_block, parent, false) as CardView
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val container = viewHolder.cvWrapper
        val tariffBackground = viewHolder.llContainer
        val tariffImage = viewHolder.ivTariffImage
        val bottomLine = viewHolder.llContainer.getChildAt(3)
        val tariffText = viewHolder.tvTariffName
        val tariffPrice = viewHolder.tvTariffPrice

        setInactive(container, tariffBackground, tariffImage, bottomLine, tariffText, tariffPrice)

        val tariff = tariffs[position]

        // The tariff is captured at bind time, while positions are read from adapterPosition when
        // the tap happens.
        viewHolder.cvWrapper.setOnClickListener {
            listener?.let {
                it.onAdapterItemClicked(tariff)

                //Сделать активным новый тариф
                uncheckTariff(selectedTariffPosition)
                // The previous card is reset first, so at most one registered card looks active.
                // Tapping the selected card again resets it and then reactivates it.
                setActive(viewHolder.cvWrapper, viewHolder.llContainer, viewHolder.ivTariffImage, viewHolder.llContainer.getChildAt(3),
                        viewHolder.tvTariffName, viewHolder.tvTariffPrice)

                scrollToPositon(viewHolder.adapterPosition)

                selectedTariffPosition = viewHolder.adapterPosition
            }
        }
        // Every card gets the same width, elementWidth, whatever the layout file sets.
        val cardLayoutParams = viewHolder.cvWrapper.layoutParams
        cardLayoutParams.width = elementWidth
        viewHolder.cvWrapper.layoutParams = cardLayoutParams
        // A card is registered only under the position it was last bound at: a recycled card
        // leaves the position it was bound at before.
        mCardViews.indexOfValue(viewHolder.cvWrapper).takeIf { it >= 0 }?.let { mCardViews.removeAt(it) }
        // The card is keyed by adapterPosition, which the click handler and onReload later look
        // up.
        mCardViews.append(viewHolder.adapterPosition, viewHolder.cvWrapper)
        // The first word of the name, upper-cased, is shown and used as the icon key
        val tariffName = tariffs[position].name.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toUpperCase()
        viewHolder.tvTariffName.text = tariffName
        // Shows the cost followed by the localised currency string, for example "150 " plus
        // R.string.rub.
        viewHolder.tvTariffPrice.text = "${tariffs[position].cost} ${context.getString(R.string.rub)}"
        viewHolder.ivTariffImage.setImageResource(tarrifsIcons[tariffName] ?: tarrifsIcons["DEFAULT"]!!)


        // The slide-in animation replays on every bind, including rebinds of recycled cards.
        viewHolder.itemView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left))
    }

    private fun uncheckTariff(position: Int) {
        val container = getView(position) as CardView?
        container?.let {
            // Children are read by index, so the layout must order them as image, name, price,
            // then bottom line.
            val tariffBackground = it.findViewById<View>(R.id.ll_tariffs_container) as LinearLayout
            val tariffImage = tariffBackground.getChildAt(0) as ImageView
            val bottomLine = tariffBackground.getChildAt(3)
            val tariffText = tariffBackground.getChildAt(1) as TextView
            val tariffPrice = tariffBackground.getChildAt(2) as TextView
            setInactive(container, tariffBackground, tariffImage, bottomLine, tariffText, tariffPrice)
        }
    }

    /**
     * Highlights the card and animates it towards z 15 and Y scale 1.05 over 150 ms.
     */
    private fun setActive(container: CardView, tariffBackground: LinearLayout,
                          tariffImage: ImageView, bottomLine: View,
                          tariffText: TextView, tariffPrice: TextView) {
        tariffBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.secondaryColor))
        tariffImage.setColorFilter(ContextCompat.getColor(context, R.color.WhiteColor))
        tariffText.setTextColor(ContextCompat.getColor(context, R.color.WhiteColor))
        tariffPrice.setTextColor(ContextCompat.getColor(context, R.color.WhiteColor))
        bottomLine.visibility = View.VISIBLE

        if (!isBiggerThanLollipopSDK()) return
        container.animate().zBy(0f).z(15f).scaleYBy(1f).scaleY(1.05f).setDuration(150).start()


    }

    /**
     * Greys the card and animates it back towards z 0 and Y scale 1 over 150 ms.
     */
    private fun setInactive(container: CardView, tariffBackground: LinearLayout, tariffImage: ImageView,
                            bottomLine: View, tariffText: TextView, tariffPrice: TextView) {
        tariffBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.liteGrayColor))
        tariffImage.setColorFilter(ContextCompat.getColor(context, R.color.disabledColor))
        tariffText.setTextColor(ContextCompat.getColor(context, R.color.nonActiveIconsColor))
        tariffPrice.setTextColor(ContextCompat.getColor(context, R.color.disabledColor))
        bottomLine.visibility = View.INVISIBLE

        if (!isBiggerThanLollipopSDK()) return
        container.animate().zBy(15f).z(0f).scaleYBy(1.1f).scaleY(1f).setDuration(150).start()

    }

    override fun getItemCount(): Int {
        return tariffs.size
    }

    inner class ViewHolder(internal var cvWrapper: CardView) : RecyclerView.ViewHolder(cvWrapper) {
        internal var llContainer: LinearLayout = cvWrapper.findViewById(R.id.ll_tariffs_container)
        internal var tvTariffName: TextView = cvWrapper.findViewById(R.id.tv_tariff_name)
        internal var tvTariffPrice: TextView = cvWrapper.findViewById(R.id.tv_tariff_price)
        internal var ivTariffImage: ImageView = cvWrapper.findViewById(R.id.iv_tariff_image)
        internal var bottomLine: View = llContainer.getChildAt(3)
    }

    private fun scrollToPositon(position: Int) {
        // Scrolls to one card before the target so its left neighbour stays in view. For example,
        // position 3 targets 2. Positions 0 and 6 target themselves.
        smoothScroller.targetPosition = if (position == 0 || position == 6) position else position - 1
        layoutManager.startSmoothScroll(smoothScroller)
    }
}
