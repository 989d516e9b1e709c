/*
 * Drives an address-entry screen, filling the view with recent history points, typed-text
 * suggestions, or fixed airport, train and subway lists, and turning a picked suggestion into a
 * _Point that reaches the view through onResult. onStart loads route points from orders since one
 * month ago and starts the subway load. onTransportCitySelected swaps the airport and train lists
 * and reloads the subway list. The shared subscribtion field holds the latest autocomplete or
 * forward-geocode request; typing or picking a suggestion disposes it first.
 * addressAutocompleteTrigger, set through setTrigger, decides whether a HERE item with a house
 * number only fills in its street or is geocoded.
 */
package ru.meltavan.customerclient.activities.main.fragment

import android.os.Handler
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.meltavan.customerclient.activities.main.adapter.AbstractAdapter
import ru.meltavan.customerclient.activities.main.fragment.mvp.AddressInputPresenter
import ru.meltavan.customerclient.activities.main.fragment.mvp.AddressInputView
import ru.meltavan.customerclient.data.network.apiproviders.SubwayApiProvider
import ru.meltavan.customerclient.data.network.models.heremodels.autocomplete.AddressType
import ru.meltavan.customerclient.data.network.models.heremodels.autocomplete.SuggestionsItem
import ru.meltavan.customerclient.data.pointcollections.TransportCollection
import ru.meltavan.customerclient.data.repositoriesimpl.HistoryOrderRepository
import ru.meltavan.customerclient.domain.interactors.HereAutocompleteInteractor
import ru.meltavan.customerclient.domain.interactors.HereForwardGeocoderInteractor
import ru.meltavan.customerclient.domain.interactors.LatLongGeocodeInteractor
import ru.meltavan.customerclient.domain.mappers.Mapper
import ru.meltavan.customerclient.domain.models.sedi.AutocompleteSuggest
import ru.meltavan.customerclient.domain.models.sedi.LatLong
import ru.meltavan.customerclient.newdatasharing._Point
import ru.meltavan.customerclient.systemextensions.DateTime
import ru.meltavan.customerclient.systemextensions.linq.QueryList
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

class InputAddressPresenter(private val addressInputView: AddressInputView,
                            private val autocompleteSuggestAdapter: AbstractAdapter<AutocompleteSuggest>,
                            private val stringsAdapter: AbstractAdapter<SuggestionsItem>,
                            private val transporAdapter: AbstractAdapter<_Point>,
                            private val hereAutocompleteInteractor: HereAutocompleteInteractor,
                            private val hereForwardGeocoderInteractor: HereForwardGeocoderInteractor,
                            private val latLongGeocodeInteractor: LatLongGeocodeInteractor,
                            private val historyOrderRepository: HistoryOrderRepository,
                            private val subwayApi: SubwayApiProvider.SubwayApi,
                            private var cityId: String?,
                            private val mapper: Mapper<SuggestionsItem, _Point>) : AddressInputPresenter {

    /**
     * Built from the constructor's cityId and replaced in onTransportCitySelected.
     */
    private var trainPoints: List<_Point> = TransportCollection.getTrainPoints(cityId)
    private var airportPoints: List<_Point> = TransportCollection.getAirportPoints(cityId)
    /**
     * Stays null until loadSubwayStations succeeds; until then onSubwayButtonClicked does nothing.
     */
    private var subwayPoints: QueryList<_Point>? = null

    /**
     * Starts as the current time; the init block moves it back one month, so history queries cover
     * the last month.
     */
    private val monthAgo: DateTime = DateTime.Now()

    private var addressAutocompleteTrigger = false
    private var subscribtion: Disposable? = null
    /**
     * Closes the view first, then waits 300 ms before giving the point to the view.
     */
    private val onResult = { address: _Point ->
        onCloseButtonClicked()
        Handler().postDelayed({
            addressInputView.setAddressCheckResult(address)
        }, 300)
    }

    /**
     * A null message is shown as an empty string.
     */
    private val onError = { t: Throwable -> addressInputView.showMessage(t.message ?: "") }


    override fun onTransportCitySelected(code: String) {
        // Picking the current city keeps the lists and skips the subway reload.
        if (code == cityId) return
        cityId = code
        trainPoints = TransportCollection.getTrainPoints(cityId!!)
        airportPoints = TransportCollection.getAirportPoints(cityId!!)
        // Later autocomplete calls use the new city code.
        hereAutocompleteInteractor.cityNumber = code
        // The reload takes its city from Prefs, not from code.
        loadSubwayStations()
    }

    init {
        monthAgo.addMonth(-1)
    }


    override fun onStart() {
        // Passes null as the end of the date range.
        historyOrderRepository.getByDateRange(monthAgo, null)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map {
                    val points = QueryList<_Point>()
                    it.forEach {
                        it.route.points.forEach {
                            // Points with id -1 are skipped.
                            if (it.id != -1)
                                points.add(it)
                        }
                    }
                    // Reverses the flattened order: orders [A, B] and [C] give C, B, A.
                    points.reverse()
                    return@map points
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // With no history points the view is left unchanged.
                    if (it.isEmpty()) return@subscribe
                    addressInputView.showLatestAddressed()
                    addressInputView.setLatestAddressedData(it)
                }) { it.printStackTrace() }
        loadSubwayStations()
    }

    private fun loadSubwayStations() {
        val cityName = Prefs.getString("SUBWAYSTATIONS_CITY")
        // "2" is used when no subway city has been stored
        subwayApi.geocode(if (cityName.isEmpty()) "2" else cityName)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map { it.lines }
                .flatMap { Observable.fromIterable(it) }
                .map { it.stations }
                .flatMap { Observable.fromIterable(it) }
                .map { _Point("Метро ${it.name}", LatLong(it.lat, it.lng), false) }
                .toList()
                .map {
                    // Every name starts with the same "Метро " prefix, so this sorts by station
                    // name.
                    it.sortWith(Comparator { o1, o2 -> o1.cityName.compareTo(o2.cityName) })
                    it
                }
                .map { QueryList<_Point>(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Replaces the whole list; on error the old list is kept and only the stack
                    // trace is printed.
                    subwayPoints = it
                }) { it.printStackTrace() }
    }

    override fun onEditTextInputText(s: String) {
        // Only input longer than three characters hides history: "Tver" does, "Tve" does not, and
        // nothing here shows it again.
        if (s.length > 3) {
            addressInputView.hideLatestAddressed()
        }
        // Disposing the old request stops a slower, outdated result from replacing newer
        // suggestions.
        subscribtion?.dispose()
        subscribtion = hereAutocompleteInteractor.fullAutocomplete(s)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    addressInputView.setInputVariantsText()
                    stringsAdapter.also {
                        it.setData(list)
                        addressInputView.setAdapter(stringsAdapter)
                    }
                }) {
                    addressInputView.showMessage(it.message ?: "")
                }
    }

    override fun onClearButtonCLicked() {
        setTrigger(false)
        addressInputView.clearText()
        // Switches back to the no-argument adapter and the last-addresses header, hides the
        // keyboard and shows history.
        onFavoriteButtonAddressCLicked()
        addressInputView.showLatestAddressed()
    }

    override fun onAddressCheckTriggered(suggestionsItem: SuggestionsItem) {
        subscribtion?.dispose()
        // First pick of a HERE item with a house number, such as "Main St 5", only puts "Main St "
        // in the field and sets the trigger; a second pick with the trigger still set is
        // forward-geocoded in the last branch.
        if (suggestionsItem.address.houseNumber.isNotEmpty() && suggestionsItem.type == AddressType.HERE && !addressAutocompleteTrigger) {
            val street = (suggestionsItem.address.street + " ")
            addressInputView.setAutocompleteResult(street)
            setTrigger(true)
        } else if (suggestionsItem.type == AddressType.SEDI && suggestionsItem.address.type != "o") {

            // A SEDI item without a location does nothing. This request is not kept in
            // subscribtion, so later input does not cancel it.
            suggestionsItem.address.location?.let {
                latLongGeocodeInteractor.checkAddress(it.latitude, it.longitude)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ onResult(it) }) { onError(it) }
            }
        } else if (suggestionsItem.type == AddressType.SEDI && suggestionsItem.address.type == "o") {
            // Type "o" items are mapped locally, with no network call.
            val point = mapper.map(suggestionsItem)
            onResult(point)
        } else {
            // Covers HERE items with no house number and HERE picks made while the trigger is set.
            subscribtion = hereForwardGeocoderInteractor.checkStringAddress(suggestionsItem.locationId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ onResult(it) }) { onError(it) }
        }
    }

    override fun onBackspaceKeyPressed() {
        // After a backspace, the next HERE pick with a house number fills in the street again
        // instead of geocoding.
        setTrigger(false)
    }

    override fun onFavoriteButtonAddressCLicked() {
        // The no-argument call is how this screen returns to the history list.
        addressInputView.setAdapter()
        addressInputView.setLastAddressesText()
        addressInputView.hideKeyboard()
        addressInputView.showLatestAddressed()

    }

    override fun onPickFromMapButtonClicked() {
        // Unlocks the map before closing, so the user can pick the point there.
        addressInputView.unlockMap()
        addressInputView.closeAndMoveToPoint()

    }

    override fun onHistoryButtonClicked() {
        addressInputView.openHistoryActivity()
    }

    override fun onStreetAddressPicked() {
        setTrigger(true)
    }

    override fun onCloseButtonClicked() {
        addressInputView.closeView()
        addressInputView.hideKeyboard()
    }

    override fun onAirportButtonClicked() {
        // Airport and train lists come from TransportCollection at once; only the subway list
        // needs a request.
        transporAdapter.setData(airportPoints)
        addressInputView.setAdapter(transporAdapter)
        addressInputView.setAirportText()
        addressInputView.hideKeyboard()
        addressInputView.hideLatestAddressed()
    }

    override fun onSubwayButtonClicked() {
        // While the subway list is still loading or failed to load, the tap is ignored.
        subwayPoints?.let {
            transporAdapter.setData(it)
            addressInputView.setAdapter(transporAdapter)
            addressInputView.setSubwayText()
            addressInputView.hideKeyboard()
            addressInputView.hideLatestAddressed()
        }
    }

    override fun onTrainButtonClicked() {
        transporAdapter.setData(trainPoints)
        addressInputView.setAdapter(transporAdapter)
        addressInputView.setTrainText()
        addressInputView.hideKeyboard()
        addressInputView.hideLatestAddressed()
    }

    /**
     * Also set by onStreetAddressPicked and cleared by clear and backspace.
     */
    override fun setTrigger(trigger: Boolean) {
        addressAutocompleteTrigger = trigger
    }

}
