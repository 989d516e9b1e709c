package ru.meltavan.customerclient.activities.customerbalance

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.widget.EditText
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.domain.interactors.SeDiCardsApiInteractor
import ru.meltavan.customerclient.newdatasharing.collections.Collections
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

/**
 * Binds a new bank card: asks for the e-mail the receipt goes to and the payment service that
 * binds the card, asks the server for the binding bill (q=add_card) and opens its payment page in
 * the browser. The card is listed once the bill is paid.
 */
class NewCardDialog(private val context: Context?, private val interactor: SeDiCardsApiInteractor) {

    fun show() {
        // Cards are bound through the enabled payment systems that take recurrent payments.
        val services = Collections.me().paySystems.enabled
                .filter { it.isRecurrent }
                .map { it.getPaymentSystem() }
        var selected = 0

        val email = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            hint = "E-mail"
            setText(Prefs.getString("USER_EMAIL"))
        }

        AlertDialog.Builder(context)
                .setTitle(R.string.bind_card)
                .setView(email)
                .setSingleChoiceItems(services.map { it.name }.toTypedArray(), selected) { _, which -> selected = which }
                .setPositiveButton(R.string.ok) { _, _ ->
                    // With no service to choose from there is nothing to bind.
                    val service = services.getOrNull(selected) ?: return@setPositiveButton
                    interactor.addCard(service.id, email.text.toString().trim())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ bills ->
                                context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bills[0].payUrl)))
                            }, {
                                Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
                            })
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }
}
