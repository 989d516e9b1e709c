/*
 * Shows a dialog listing every service from the shared Collections.me().services store and, on OK,
 * hands the checked services to a caller-set callback. The list and the checked selection are both
 * read from that same store rather than from the adapter. Cancel closes the dialog without calling
 * the callback, and the button colours are applied once the dialog is shown.
 */
package ru.meltavan.customerclient.activities.orderdetails

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.activities.services.ServicesAdapter
import ru.meltavan.customerclient.newdatasharing.NameId
import ru.meltavan.customerclient.newdatasharing.collections.Collections
import ru.meltavan.customerclient.systemextensions.linq.QueryList
import ru.meltavan.customerclient.toColor

class ServiceFragment : DialogFragment(){

    /**
     * Optional callback; when it is null, OK just closes the dialog.
     */
    private var listener: ((QueryList<NameId>) -> Unit)? = null

    fun setListener(listener: ((QueryList<NameId>) -> Unit)?){
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.fragment_service, null)

        val listView = view.findViewById<ListView>(R.id.sa_lvServices)

        // The adapter also receives this fragment, and the selection is later read back from the
        // same services object rather than from the adapter.
        val services = Collections.me()
                .services
                .all
        val adapter = ServicesAdapter(context, services, this)
        listView.adapter = adapter

        val customTitleLayout = inflater.inflate(R.layout.dialog_custom_header, null)
        customTitleLayout.findViewById<TextView>(R.id.tv_custom_header).setText(R.string.service_additional_services)

        builder.setView(view)
                .setCustomTitle(customTitleLayout)
                .setPositiveButton(cn.pedant.SweetAlert.R.string.dialog_ok){ _,_ ->

                            if(listener == null) return@setPositiveButton

                            val checkedServices = Collections.me().services.checkedNameId
                            // An empty selection is passed on as a new empty QueryList instead of
                            // the store's own collection.
                            if (checkedServices.size > 0)
                                listener?.invoke(checkedServices)
                            else
                                listener?.invoke(QueryList())
                }
                .setNegativeButton(cn.pedant.SweetAlert.R.string.dialog_cancel) {_,_-> }

        val dialog = builder.create()
        // The colours are set only after the dialog is shown, since AlertDialog.getButton returns
        // null before then; with no context the colour falls back to 0.
        dialog.setOnShowListener {
            val btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            btnPositive.setTextColor(context?.toColor(R.color.greenColor) ?: 0)
            val btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            btnNegative.setTextColor(context?.toColor(R.color.redColor) ?: 0)
        }

        return dialog
    }
}
