/*
 * Builds an AlertDialog whose custom header, inflated from a layout, carries the title text and an
 * icon chosen by the dialog type. The type also sets the positive button's label, and the body
 * text becomes the dialog message. The caller's listener is attached to the positive button. An
 * optional negative listener is added first, so the repeat type's own Cancel button replaces it.
 */
package ru.meltavan.customerclient.presentation.utils

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import ru.meltavan.customer.prize.R

object DialogFartory {

    enum class DialogType {
        success, error, repeat, question, info
    }

    /**
     * Inflating with a null root drops the header root's layout params, which lint warns about.
     * The view has no parent here because it is handed to setCustomTitle.
     */
    @SuppressLint("InflateParams")
    fun getAlertDialog(
        context: Context,
        inflater: LayoutInflater,
        title: String,
        bodyText: String,
        buttonListener: (DialogInterface, Int) -> Unit,
        negativeButton: ((DialogInterface, Int) -> Unit)?,
        dialogType: DialogType
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
        val contentView = inflater.inflate(R.layout.dialog_header, null)

        // A null negative listener means no negative button at all, except for the repeat type. A
        // non-null one is labelled with R.string.no.
        negativeButton?.let {
            builder.setNegativeButton(R.string.no, negativeButton)
        }

        when (dialogType) {
            DialogType.success -> {
                // Success and error both take their OK label from the SweetAlert library's string
                // resources rather than this app's.
                builder.setPositiveButton(cn.pedant.SweetAlert.R.string.dialog_ok, buttonListener)
                val imageView = contentView.findViewById<ImageView>(R.id.iv_dialog_icon)
                imageView.setImageResource(R.drawable.ic_dialog_success)
            }
            DialogType.question -> {
                builder.setPositiveButton(R.string.yes, buttonListener)
                contentView.findViewById<ImageView>(R.id.iv_dialog_icon).
                    setImageResource(R.drawable.ic_dialog_question)

            }
            DialogType.info -> {
                builder.setPositiveButton(R.string.ok, buttonListener)
                contentView.findViewById<ImageView>(R.id.iv_dialog_icon).
                    setImageResource(R.drawable.ic_dialog_info)
            }
            DialogType.error -> {
                builder.setPositiveButton(cn.pedant.SweetAlert.R.string.dialog_ok, buttonListener)
                contentView.findViewById<ImageView>(R.id.iv_dialog_icon).
                    setImageResource(R.drawable.ic_dialog_error)
            }
            // Repeat is the only type that sets cancelable explicitly. It reuses the error icon.
            DialogType.repeat ->{
                builder.setPositiveButton(R.string.repeat, buttonListener)
                // This runs after the optional negative button, so a caller's negative listener is
                // replaced by a Cancel button whose listener does nothing beyond the dialog's own
                // dismissal.
                builder.setNegativeButton(R.string.cancel) { _, _ -> run {} }
                builder.setCancelable(true)
                contentView.findViewById<ImageView>(R.id.iv_dialog_icon).
                    setImageResource(R.drawable.ic_dialog_error)
            }
        }
        // The title goes into the same inflated header whose icon was just set.
        contentView.findViewById<TextView>(R.id.tv_custom_header).text = title
        // The dialog is only created, not shown, so the caller must call show().
        return  builder
            .setCustomTitle(contentView)
            .setMessage(bodyText)
            .create()
    }
}
