/*
 * RecyclerView adapter that shows saved favorite points read from a database cursor. Each row's
 * JSON column is turned back into a point that fills a name line and an address line. A tapped
 * row's point goes to the listener.
 */
package ru.meltavan.customerclient.activities.main.adapter

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.data.database.DatabaseHelper
import ru.meltavan.customerclient.newdatasharing._Point

class FavoriteAdapter(dbHelpder: DatabaseHelper<_Point>,
                      private val gson: Gson,
                      private val listener: (_Point) -> Unit) : RecyclerView.Adapter<FavoriteAdapter.AutocompleteViewHolder>() {
    /**
     * Fetched once at construction, so the row count and row contents match what the cursor
     * returns then. The cursor is never reopened here.
     */
    private val favoritesCursor: Cursor = dbHelpder.getCursor()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutocompleteViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return AutocompleteViewHolder(layoutInflater.inflate(R.layout.item_favorite_adress_row, parent, false))
    }

    override fun onBindViewHolder(holder: AutocompleteViewHolder, position: Int) {
        // The cursor is shared by all rows, so it is moved to the requested position before each
        // read. Display order follows the cursor's row order.
        this.favoritesCursor.moveToPosition(position)
        // Each favorite row keeps the point serialized as JSON
        val json = favoritesCursor.getString(favoritesCursor.getColumnIndex(DatabaseHelper.KEY_DATA))
        // Parsed again on every bind, so each tap hands the listener a point object newly built
        // from that row's JSON.
        val point = this.gson.fromJson(json, _Point::class.java)
        holder.container.setOnClickListener { listener(point) }
        holder.tvStreet.text = point.asString()
        holder.tvName.text = point.pointName
    }

    /**
     * Row count comes straight from the cursor. An empty table gives zero rows.
     */
    override fun getItemCount() = this.favoritesCursor.count

    inner class AutocompleteViewHolder(internal var container: View) : RecyclerView.ViewHolder(container) {
        internal var tvName: TextView = container.findViewById(R.id.tv_fav_name)
        internal var tvStreet: TextView = container.findViewById(R.id.tv_main_adress)

    }
}
