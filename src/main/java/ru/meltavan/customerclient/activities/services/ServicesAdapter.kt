package ru.meltavan.customerclient.activities.services

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView

import androidx.fragment.app.DialogFragment

import ru.meltavan.customerclient.newdatasharing._Service
import ru.meltavan.customerclient.systemextensions.linq.QueryList

/**
 * Rows of additional services, each showing the service's name and cost with a check mark.
 * Tapping a row flips the service's checked flag, which is what the dialog reads on OK.
 */
class ServicesAdapter(context: Context?, private val services: QueryList<_Service>, fragment: DialogFragment)
    : ArrayAdapter<_Service>(context ?: fragment.requireContext(), android.R.layout.simple_list_item_multiple_choice, services) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = super.getView(position, convertView, parent) as CheckedTextView
        val service = services[position]

        row.text = "${service.name} ${service.cost.value} ${service.cost.unit}"
        row.isChecked = service.isChecked
        row.setOnClickListener {
            service.isChecked = !service.isChecked
            row.isChecked = service.isChecked
        }
        return row
    }
}
