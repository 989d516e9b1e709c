/*
 * RecyclerView adapter that shows each suggestion's label in one text view per row and passes a
 * tapped row's item to the given listener. The list starts as the constructor argument and can be
 * swapped through setData. Binding always reads the list that is current at that moment, by
 * position.
 */
package ru.meltavan.customerclient.activities.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.data.network.models.heremodels.autocomplete.SuggestionsItem

class AutocompleteFullAdapter(addresses: List<SuggestionsItem>,
                              private val listener: (SuggestionsItem) -> Unit) : RecyclerView.Adapter<AutocompleteFullAdapter.AutocompleteViewHolder>(),
        AbstractAdapter<SuggestionsItem> {

    private var addresses = addresses

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutocompleteViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return AutocompleteViewHolder(layoutInflater.inflate(R.layout.autocomplete_adress_row, parent, false))
    }

    override fun onBindViewHolder(holder: AutocompleteViewHolder, position: Int) {
        val address = addresses[position]
        // The listener is attached again on every bind, so a recycled row reports the item now at
        // its position and not an earlier one.
        holder.vContainer.setOnClickListener { listener(address) }
        holder.tvStreet.text = address.label
    }

    override fun getItemCount() = addresses.size

    inner class AutocompleteViewHolder(internal var vContainer: View) : RecyclerView.ViewHolder(vContainer) {
        internal var tvStreet: TextView = vContainer.findViewById(R.id.tv_main_adress)
    }

    /**
     * Only replaces the list reference. No change notification is sent here, so rows refresh only
     * after the adapter is notified elsewhere.
     */
    override fun setData(data: List<SuggestionsItem>) {
        this.addresses = data
    }

}
