/*
 * Runs the address entry screen: a text field with autocomplete, shortcut buttons for map,
 * favorites, order history, airports, trains and subway, and two lists, one for variants and one
 * for latest addresses. onCreateView wires the view events to the presenter and builds the
 * presenter along with its adapters, geocoders and autocomplete interactors. The presenter then
 * drives the screen back through the AddressInputView methods, choosing which adapter the main
 * list shows and which header it gets. A chosen point leaves through the host activity's
 * OnAddressInteractionListener, tagged with fieldIndex to say which address line was being edited.
 */
package ru.meltavan.customerclient.activities.main.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.getUserAgent
import ru.meltavan.customerclient.activities.main.MainMapActivity
import ru.meltavan.customerclient.activities.main.adapter.AbstractAdapter
import ru.meltavan.customerclient.activities.main.adapter.AutocompleteFullAdapter
import ru.meltavan.customerclient.activities.main.adapter.AutocompleteStreetAdapter
import ru.meltavan.customerclient.activities.main.adapter.FavoriteAdapter
import ru.meltavan.customerclient.activities.main.adapter.TransportAdapter
import ru.meltavan.customerclient.activities.main.fragment.mvp.AddressInputPresenter
import ru.meltavan.customerclient.activities.main.fragment.mvp.AddressInputView
import ru.meltavan.customerclient.activities.main.mvp.MapToTextInputMediator
import ru.meltavan.customerclient.activities.orderhistory.OrderHistoryActivity
import ru.meltavan.customerclient.data.database.DatabaseHelper
import ru.meltavan.customerclient.data.database.daoimpl.HistoryDataDAO
import ru.meltavan.customerclient.data.mapperImpl.HereAutocompleteToSuggoestMapper
import ru.meltavan.customerclient.data.mapperImpl.HereGeocoderToPointMapper
import ru.meltavan.customerclient.data.mapperImpl.NominatimResponceToPointMapper
import ru.meltavan.customerclient.data.mapperImpl.OrderCursorMapper
import ru.meltavan.customerclient.data.mapperImpl.SuggestionItemToPointMapper
import ru.meltavan.customerclient.data.network.apiproviders.HereAutocompleteApiProvider
import ru.meltavan.customerclient.data.network.apiproviders.HereGeocodeApiProvider
import ru.meltavan.customerclient.data.network.apiproviders.NominatimApiProvider
import ru.meltavan.customerclient.data.network.apiproviders.SeDiAutocompleteApiProvider
import ru.meltavan.customerclient.data.network.apiproviders.SeDiOrderApiProvider
import ru.meltavan.customerclient.data.network.apiproviders.SubwayApiProvider
import ru.meltavan.customerclient.data.network.models.heremodels.autocomplete.SuggestionsItem
import ru.meltavan.customerclient.data.repositoriesimpl.HistoryOrderRepository
import ru.meltavan.customerclient.domain.interactors.HereAutocompleteInteractor
import ru.meltavan.customerclient.domain.interactors.HereForwardGeocoderInteractor
import ru.meltavan.customerclient.domain.interactors.LatLongGeocodeInteractor
import ru.meltavan.customerclient.domain.interactors.SeDiAutocompleteInteractor
import ru.meltavan.customerclient.domain.models.sedi.AutocompleteSuggest
import ru.meltavan.customerclient.newdatasharing._Point
import ru.meltavan.customerclient.presentation.App
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

class AddressInputFragment : Fragment(), MapToTextInputMediator, AddressInputView {

    /**
     * Index of the address line being edited, set in onAddressLineClicked and sent with every
     * result; it starts at 0, which onAddressLineClicked treats as the "from" line.
     */
    private var fieldIndex = 0
    /**
     * Host activity, set in onAttach and cleared in onDetach, so every listener?. call below does
     * nothing while the fragment is detached.
     */
    private var listener: OnAddressInteractionListener? = null
    
    private lateinit var etAddressInput: EditText
    private lateinit var tvRecyclerViewTitle: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var latestAdressesRecyclerView:RecyclerView
    private lateinit var latestAddressesContainer: LinearLayout
    private lateinit var btnClear: ImageButton

    private lateinit var databaseHelper: DatabaseHelper<_Point>
    /**
     * Assigned only in onResume, so the no-argument setAdapter() must not run before the first
     * onResume or the lateinit access throws.
     */
    private lateinit var favoriteAdapter: FavoriteAdapter

    /**
     * Built at the end of onCreateView; the click handlers and the text watcher use it, so they
     * depend on onCreateView having finished.
     */
    private lateinit var presenter: AddressInputPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_address_input, null, false)
        etAddressInput = view.findViewById<EditText>(R.id.etAddressInput)
        etAddressInput.typeface = Typeface.createFromAsset(activity?.assets, "font/maxima.otf")
        etAddressInput.addTextChangedListener(AddressInputTextWatcher())
        // The listener returns false, so the key still reaches the EditText and deletes the
        // character; the presenter is only told about it.
        etAddressInput.setOnKeyListener { _, keyCode, _ ->
            // 67 = KEYCODE_DEL, 112 = KEYCODE_FORWARD_DEL
            if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                presenter.onBackspaceKeyPressed()
            }
            false }

        tvRecyclerViewTitle = view.findViewById<TextView>(R.id.tv_recyclerview_title)



        view.findViewById<View>(R.id.iv_map).setOnClickListener {
            presenter.onPickFromMapButtonClicked()
        }

        view.findViewById<View>(R.id.iv_favorite).setOnClickListener {
            presenter.onFavoriteButtonAddressCLicked()
        }

        view.findViewById<View>(ru.meltavan.customer.komfortnoe.R.id.ivTime).setOnClickListener {
            presenter.onHistoryButtonClicked()
        }

        view.findViewById<View>(R.id.iv_airplane).setOnClickListener {
            presenter.onAirportButtonClicked()
        }

        view.findViewById<View>(R.id.iv_train).setOnClickListener {
            presenter.onTrainButtonClicked()
        }

        view.findViewById<View>(R.id.iv_subway).setOnClickListener {
            presenter.onSubwayButtonClicked()
        }

        recyclerView = view.findViewById(R.id.rl_address_input_rl_view)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        latestAdressesRecyclerView = view.findViewById(R.id.rl_latest_address_input_rl_view)
        latestAddressesContainer = view.findViewById(R.id.ll_latest_addresses_container)

        btnClear = view.findViewById(R.id.ib_clear)
        btnClear.setOnClickListener {
            presenter.onCloseButtonClicked()
        }

        // Local store of saved points that FavoriteAdapter reads when onResume builds it.
        databaseHelper = DatabaseHelper<_Point>(context, "point", 1, Gson())

        // Clicking a street suggestion puts it in the field with the cursor at the end and then
        // sends it to the presenter as a new query; setText also fires the text watcher, which for
        // text longer than three characters queries with the trimmed text as well.
        val streetAdapter = AutocompleteStreetAdapter(ArrayList<AutocompleteSuggest>()) {
            val address = it.streetAddress
            etAddressInput.setText(address)
            etAddressInput.setSelection(address.length)
            presenter.onStreetAddressPicked()
            presenter.onEditTextInputText(address)
        }
        // Clicking a full suggestion hands the item to the presenter, which checks the address.
        val fullAdapter = AutocompleteFullAdapter(ArrayList<SuggestionsItem>()) {
            presenter.onAddressCheckTriggered(it)
        }
        // Closes the input before the point is marked checked and sent to the host with the
        // current fieldIndex.
        val transportAdapter = TransportAdapter {
            closeView()
            it.setChecked(true)
            setAddressCheckResult(it)
        }


        val orderMapper = OrderCursorMapper(Gson())
        val orderDAO =
                HistoryDataDAO<ru.meltavan.customerclient.domain.models.sedi.order.Order>(context, OrderHistoryActivity.DATABASE_HISTORY, 1, Gson())
        val orderRepo = HistoryOrderRepository(
                orderDAO, Gson(), App.authManager.authMap, SeDiOrderApiProvider().sediOrderApi,
                orderMapper)
        // Here credentials come from string resources and are shared by the forward geocoder and
        // the autocomplete interactor.
        val hereApiAppId = getString(R.string.hereApiAppId)
        val hereApiAppCode = getString(R.string.hereApiAppCode)
        val forwardGeocoder = HereForwardGeocoderInteractor(HereGeocodeApiProvider().hereGeocoderApi,
                HereGeocoderToPointMapper(), hereApiAppId, hereApiAppCode)
        val nominatimGeocoder = LatLongGeocodeInteractor(requireActivity().getUserAgent(), NominatimApiProvider()
                .nominatimApi, Prefs.getString("LOCALE_CODE"), "contact@client.example", NominatimResponceToPointMapper())

        // An empty stored city falls back to code "2"; the same code selects the bias entry in
        // autocompleteCoordinates for both interactors and is also passed to the presenter.
        var city = Prefs.getString("SUBWAYSTATIONS_CITY")
        city = if (city.isEmpty()) "2" else city

        // city code -> "lat,lon,radius" used to bias autocomplete
        val autocompleteCoordinates = HashMap<String, String>(2)
        autocompleteCoordinates.put("1", "55.753960,37.620393,100000")
        autocompleteCoordinates.put("2", "59.939095,30.315868,100000")
        val seDiInteractor = SeDiAutocompleteInteractor(SeDiAutocompleteApiProvider().sediAutocompleteApi, App.authManager.authMap,
                city, autocompleteCoordinates)
        // The Here autocomplete interactor is given the SeDi interactor together with the same
        // city and coordinate map.
        val autocompleteInteractor = HereAutocompleteInteractor(HereAutocompleteApiProvider().hereAutocompleteApi,
                seDiInteractor, hereApiAppId, hereApiAppCode, HereAutocompleteToSuggoestMapper(), city, autocompleteCoordinates)
        // All dependencies meet here; the presenter receives this fragment as its view and the
        // three adapters it switches between.
        presenter = InputAddressPresenter(this, streetAdapter, fullAdapter, transportAdapter, autocompleteInteractor, forwardGeocoder,
                nominatimGeocoder, orderRepo, SubwayApiProvider().subwayApi, city, SuggestionItemToPointMapper())
        return view
    }

    /**
     * setText fires the text watcher, so a result longer than three characters also reaches
     * presenter.onEditTextInputText.
     */
    override fun setAutocompleteResult(result: String) {
        etAddressInput.setText(result)
        etAddressInput.setSelection(result.length)
    }

    /**
     * presenter.onStart runs before super.onStart.
     */
    override fun onStart() {
        presenter.onStart()
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // A new FavoriteAdapter is built on every resume; whichever adapter the list already holds
        // stays in place until setAdapter() is called again.
        favoriteAdapter = FavoriteAdapter(databaseHelper, Gson()) {
            closeView()
            setAddressCheckResult(it)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement OnAddressInteractionListener; any other host makes attaching
        // throw a RuntimeException.
        if (context is OnAddressInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnAddressInteractionListener")
        }
    }

    /**
     * City changes from the host go to the presenter as a transport city choice.
     */
    override fun onCityChanged(cityCode: String) {
        presenter.onTransportCitySelected(cityCode)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun setLatestAddressedData(latestAddressedData: List<_Point>){
        // Each call makes a new adapter with the same close-then-send behaviour as the transport
        // adapter, fills it and scrolls the list back to the first item.
        var adapter = TransportAdapter {
            closeView()
            it.setChecked(true)
            setAddressCheckResult(it)
        }
        adapter.setData(latestAddressedData)
        latestAdressesRecyclerView.adapter = adapter
        latestAdressesRecyclerView.layoutManager?.scrollToPosition(0)
    }

    override fun setAdapter(adapter: AbstractAdapter<*>) {
        // Any AbstractAdapter passed here must also be a RecyclerView.Adapter, or the cast throws
        // ClassCastException.
        recyclerView.adapter = adapter as RecyclerView.Adapter<*>
    }

    override fun setAdapter() {
        // Shows the favorites adapter built in onResume.
        recyclerView.adapter = favoriteAdapter
    }

    override fun showLatestAddressed() {
        latestAddressesContainer.visibility = View.VISIBLE
    }

    override fun hideLatestAddressed() {
        latestAddressesContainer.visibility = View.GONE
    }

    override fun closeView() {
        listener?.hideAddressInputFragment()
        // Emptying the list means the next time the input opens it shows nothing until an adapter
        // is set again.
        recyclerView.adapter = null

        // Resets the header to the favorites title for the next opening.
        setLastAddressesText()
    }

    override fun closeAndMoveToPoint() {
        listener?.onPickFromMap()
    }

    override fun clearText() {
        etAddressInput.setText("");
    }

    override fun hideKeyboard() {
        listener?.hideKeyboard()
    }

    override fun showKeyboard() {
        listener?.showKeyboard();
    }

    override fun showMessage(string: String) {
        // context is null while the fragment is detached, so the toast is skipped then.
        if (context != null) {
            Toast.makeText(context, string, Toast.LENGTH_LONG).show()
        }
    }

    override fun setAddressCheckResult(result: _Point) {
        // The host learns which line the point belongs to from fieldIndex, e.g. 0 for the line
        // that got the "from" hint.
        listener?.setResult(result, fieldIndex)
    }

    override fun setInputVariantsText() {
        tvRecyclerViewTitle.setText(R.string.main_input_variants)
    }

    override fun unlockMap() {
        listener?.unlockMap()
    }

    override fun openHistoryActivity() {
        listener?.startAnotherActivityForResult(OrderHistoryActivity::class.java, MainMapActivity.GO_TO_HISTORY_CODE)
    }

    override fun setLastAddressesText() {
        setListHeaderText(R.string.main_favorite)
    }

    private fun setListHeaderText(stringId: Int) {
        tvRecyclerViewTitle.setText(stringId)
    }

    override fun setSubwayText() {
        setListHeaderText(R.string.main_subway)
    }

    override fun setAirportText() {
        setListHeaderText(R.string.main_airports)
    }

    override fun setTrainText() {
        setListHeaderText(R.string.main_train)
    }

    /**
     * Prepares the input for editing one address line: keyboard up, favorites list and header,
     * focus, and the line's current text with the cursor at its end.
     */
    override fun onAddressLineClicked(index: Int, addressLineText: String) {
        showKeyboard()
        setAdapter()
        setLastAddressesText()
        etAddressInput.requestFocus()
        // setText fires the text watcher before fieldIndex is updated below, so a query it starts
        // runs while the previous index is still stored.
        etAddressInput.setText(addressLineText)
        etAddressInput.setSelection(addressLineText.length)
        fieldIndex = index
        // Index 0 shows the "from" hint; any other index shows "to".
        etAddressInput.setHint(if (index == 0) R.string.from else R.string.to)
    }

    inner class AddressInputTextWatcher : TextWatcher {
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // Counts the untrimmed length: "abcd" (4) switches to the clear state and queries
            // "abcd", "abc" (3) switches back to the close state, and "ab  " (4) queries "ab".
            if (charSequence.length > 3) {
                setClearButtonState()
                presenter.onEditTextInputText(charSequence.toString().trim())
            } else {
                setCloseButtonState()
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
        }
    }

    private fun setCloseButtonState() {
        // The button's meaning follows the text length: with short text it closes the input via
        // onCloseButtonClicked, the same handler set in onCreateView.
        btnClear.setOnClickListener {
            presenter.onCloseButtonClicked()
        }
        btnClear.setImageResource(R.drawable.ic_clear_orr_add)
        btnClear.setBackgroundColor(ContextCompat.getColor(context!!, R.color.accentColor))
    }

    private fun setClearButtonState() {
        // With more than three characters the same button becomes a red trash button that tells
        // the presenter to clear the text.
        btnClear.setOnClickListener {
            presenter.onClearButtonCLicked()
        }
        btnClear.setImageResource(R.drawable.ic_trashbag)
        btnClear.setBackgroundColor(ContextCompat.getColor(context!!, R.color.redColor))
    }

    /**
     * Contract the host activity must fulfil, enforced in onAttach; every presenter-driven
     * navigation, keyboard and result call goes through it.
     */
    interface OnAddressInteractionListener {
        fun showKeyboard()
        fun onPickFromMap()
        fun hideKeyboard()
        fun startAnotherActivityForResult(activity: Class<*>, requestCode: Int)
        fun unlockMap()
        fun setResult(point: _Point, index: Int)
        fun hideAddressInputFragment()
    }
}
