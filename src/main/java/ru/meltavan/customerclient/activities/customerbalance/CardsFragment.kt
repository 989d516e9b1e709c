/*
 * Shows the user's bank cards in a list and lets them enable, disable, remove, add and reload
 * cards through a cards interactor. onViewCreated builds the adapter with two callbacks. Each
 * callback asks for yes/no confirmation, calls the interactor, and updates the list on the main
 * thread only when the response reports success. updateCards loads the list, replacing any load
 * still pending. It runs when the view is created and from the refresh menu item, and
 * onDestroyView disposes it.
 */
package ru.meltavan.customerclient.activities.customerbalance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.activities.customerbalance.adapter.CardAdapter
import ru.meltavan.customerclient.data.network.apiproviders.SeDiCardsApiProvider
import ru.meltavan.customerclient.domain.interactors.SeDiCardsApiInteractor
import ru.meltavan.customerclient.presentation.App
import ru.meltavan.customerclient.systemextensions.messagebox.MessageBox
import ru.meltavan.customerclient.systemextensions.messagebox.UserChoiseListener

class CardsFragment : Fragment() {

    /**
     * Tracks only the current card-list load, so a new load or the destruction of the view can
     * cancel it.
     */
    private var cardsSubscribtion: Disposable? = null
    private lateinit var cardsAdapter: CardAdapter
    /**
     * Built once per fragment instance, reading App.authManager.authMap at construction time.
     */
    private val sediCardsApiInteractor = SeDiCardsApiInteractor(App.authManager.authMap, Gson(), SeDiCardsApiProvider().sediCardsApi)

    init {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_cards, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = view.findViewById<View>(R.id.rvList) as RecyclerView
        // The adapter starts empty. The first callback receives a card and its checkbox; the
        // second receives a card and its position.
        cardsAdapter = CardAdapter(context, mutableListOf(),
                { bankCard, checkBox ->
                    MessageBox.show(context, if (bankCard.isEnabled) getString(R.string.card_deactivated_card_query) else getString(R.string.card_activated_card_query), null, object : UserChoiseListener() {
                        override fun OnOkClick() {
                            super.OnOkClick()
                            // Requests the opposite of the current state, so an enabled card is
                            // sent false. If the request fails, neither the checkbox nor the card
                            // changes.
                            sediCardsApiInteractor.setCard(bankCard.service.id, bankCard.id, !bankCard.isEnabled).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                                if (it.success) {
                                    // Must run before setIsEnabled, because both lines read the
                                    // old isEnabled value.
                                    checkBox.isChecked = !bankCard.isEnabled
                                    bankCard.setIsEnabled(!bankCard.isEnabled)
                                }
                            }, Consumer { it.printStackTrace() })
                        }

                        override fun onCancelClick() {
                            super.onCancelClick()
                        }
                    }, true, R.string.yes, R.string.no)
                },
                { bankCard, position ->
                    MessageBox.show(context, getString(R.string.card_remove_card_query), null, object : UserChoiseListener() {
                        override fun OnOkClick() {
                            super.OnOkClick()
                            sediCardsApiInteractor.removeCard(bankCard.service.id, bankCard.id, true).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                                if (it.success) {
                                    cardsAdapter.removeBankCard(bankCard)
                                }
                                // Redraws the rows whether or not the removal succeeded.
                                cardsAdapter.notifyDataSetChanged()
                            }, Consumer { it.printStackTrace() })
                        }

                        override fun onCancelClick() {
                            super.onCancelClick()
                        }
                    }, true, R.string.yes, R.string.no)
                })
        // cardsAdapter must already be assigned here, because the load's result is written into
        // it.
        updateCards()
        rv.adapter = cardsAdapter

        // A second interactor is used only by the add dialog. Nothing here reloads the list after
        // a card is added.
        val interactor = SeDiCardsApiInteractor(App.authManager.authMap, Gson(), SeDiCardsApiProvider().sediCardsApi)

        view.findViewById<View>(R.id.tv_add_card).setOnClickListener {
            NewCardDialog(context, interactor).show()
        }
    }

    override fun onDestroyView() {
        // Stops a pending load from touching the adapter after the view is gone.
        cardsSubscribtion?.dispose()
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.card_fragment, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_update -> {
                updateCards()
            }
        }
        // Returns the superclass result even when the refresh item was handled.
        return super.onOptionsItemSelected(item)
    }

    private fun updateCards() {
        // Dropping the previous load first keeps an older response from overwriting newer data.
        cardsSubscribtion?.dispose()
        cardsSubscribtion = sediCardsApiInteractor.getCards().observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            // Replaces the whole list with a mutable copy of the response.
            cardsAdapter.setData(it.toMutableList())
            cardsAdapter.notifyDataSetChanged()
        }, Consumer { it.printStackTrace() })
    }
}
