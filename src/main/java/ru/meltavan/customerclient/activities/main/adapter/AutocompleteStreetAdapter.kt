/*
 * RecyclerView adapter that shows autocomplete suggestions as two lines per row, the street
 * address and the full address. A tapped row's suggestion goes to the listener. The constructor
 * list can be swapped through setData, and binding reads whichever list is current, by position.
 */
package ru.meltavan.customerclient.activities.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.domain.models.sedi.AutocompleteSuggest

class AutocompleteStreetAdapter(autocompleteSuggest: List<AutocompleteSuggest>,
                                val listener: (AutocompleteSuggest) -> Unit) : RecyclerView.Adapter<AutocompleteStreetAdapter.AutocompleteViewHolder>(),
        AbstractAdapter<AutocompleteSuggest> {

    private var autocompleteSuggest = autocompleteSuggest

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutocompleteViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return AutocompleteViewHolder(layoutInflater.inflate(R.layout.autocomplete_adress_rows, parent, false))
    }

    override fun onBindViewHolder(holder: AutocompleteViewHolder, position: Int) {
        val suggest = this.autocompleteSuggest[position]
        // Attached again on each bind so a recycled row reports its current suggestion.
        holder.vContainer.setOnClickListener { listener(suggest) }
        holder.tvStreet.text = suggest.streetAddress
        holder.tvFull.text = suggest.fullAddress
    }

    override fun getItemCount() = this.autocompleteSuggest.size

    /**
     * Both text views are looked up once per holder, so views that are recycled skip the repeated
     * findViewById calls.
     */
    inner class AutocompleteViewHolder(internal var vContainer: View) : RecyclerView.ViewHolder(vContainer) {
        internal var tvStreet: TextView = vContainer.findViewById(R.id.tv_main_adress)
        internal var tvFull: TextView = vContainer.findViewById(R.id.tv_secondary_address)
    }

    /**
     * Swaps the list without notifying the adapter. The item count changes at once, but visible
     * rows stay stale until a notify call is made.
     */
    override fun setData(data: List<AutocompleteSuggest>) {
        this.autocompleteSuggest = data
    }
}
