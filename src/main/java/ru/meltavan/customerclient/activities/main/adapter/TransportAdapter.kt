/*
 * Shows a list of _Point values as clickable RecyclerView rows, each labelled with asString(), and
 * hands the tapped point to the listener passed in; setData swaps in the list that getItemCount
 * and onBindViewHolder both read.
 */
package ru.meltavan.customerclient.activities.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.newdatasharing._Point

class TransportAdapter(private val listener: (_Point) -> Unit) : RecyclerView.Adapter<TransportAdapter.AutocompleteViewHolder>(),
    AbstractAdapter<_Point> {

    /**
     * Starts empty, so getItemCount returns 0 until setData is called; setData stores the given
     * list reference as is.
     */
    private var mAddresses: List<_Point> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransportAdapter.AutocompleteViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.autocomplete_adress_row, parent, false)
        return AutocompleteViewHolder(inflatedView)
    }


    override fun onBindViewHolder(viewHolder: TransportAdapter.AutocompleteViewHolder, position: Int) {
        // Captured once per bind, so the click lambda reports the point this row showed when it
        // was bound, even if mAddresses is later reassigned.
        val currentAddress = mAddresses[position]
        viewHolder.vContainer.setOnClickListener {
            listener.invoke(currentAddress)
        }
        viewHolder.tvStreet.text = currentAddress.asString()
    }

    override fun getItemCount(): Int = mAddresses.size

    override fun setData(data: List<_Point>) {
        mAddresses = data
    }

    inner class AutocompleteViewHolder(internal var vContainer: View) : RecyclerView.ViewHolder(vContainer) {
        internal var tvStreet: TextView = vContainer.findViewById<View>(R.id.tv_main_adress) as TextView
    }
}
