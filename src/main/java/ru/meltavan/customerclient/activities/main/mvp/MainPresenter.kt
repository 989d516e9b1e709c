/*
 * Declares the main map screen's presenter: user actions on address lines, markers, confirmation,
 * favorites and the menu, location and permission events, delivered points and routes, activity
 * lifecycle callbacks and step changes, with nested enums naming the mode, the step and the menu
 * entries.
 */
package ru.meltavan.customerclient.activities.main.mvp

import ru.meltavan.customerclient.data.database.DatabaseHelper
import ru.meltavan.customerclient.newdatasharing._Point
import ru.meltavan.customerclient.newdatasharing._Route

interface MainPresenter {
    fun onSelectCityButtonClicked()
    fun onUnlockMapClicked()
    /**
     * addressIndex defaults to null, so callers may omit it and implementations must handle the
     * no-index case.
     */
    fun onAddressLineClicked(addressIndex: Int? = null)
    fun onMarkerMoved(latitude: Double, longitude: Double)
    fun onPointDelivered(point: _Point, index: Int)
    fun onPointDelivered(point: _Point)
    fun onRouteDelivered(route: _Route)
    fun onConfirmButtonClicked()
    fun onRemoveAddressButtonClicked(addressNumber: Int)
    fun onLocationChanged(latitude: Double, longitude: Double, accuracy: Float)
    fun onLocationPermissionGranted()
    fun onBindCardClicked()
    fun onMenuItemClicked(menuItemsName: MenuItemsNames)
    fun onAddToFavoriteAddressClicked()
    fun onAddToFavoriteRouteClicked()
    fun onMyLocationButtonClicked()
    fun onAddAddressButtonClicked()
    fun onFillBalanceButtonClicked()
    /**
     * The database helper and favorite name come from the caller rather than being held by the
     * presenter, so each save writes through whichever helper it is given.
     */
    fun saveAddressToFavorites(addressDbHelper: DatabaseHelper<_Point>, favoriteAddressName: String)
    fun saveRouteToFavorites(routeDbHelper: DatabaseHelper<_Route>, favoriteRouteName: String)
    fun setMode(mode: Mode)
    fun onDataFromSravniTaxiService(message: String)
    fun onActivityResumed()
    fun onActivityStarted()
    fun onActivityStopped()
    fun onActivityCreated()
    fun onStep(step: Step)
    fun onPickFromMap()
    fun onConfirm()
    fun onBook()

    enum class Mode {
        Favorite, Default
    }

    enum class Step {
        SecondStep, FirstStep, Route, Address, Book
    }

    enum class MenuItemsNames {
        Favorites, CallToDispatcher,
    }
}
