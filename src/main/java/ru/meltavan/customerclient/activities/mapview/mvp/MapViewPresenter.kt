/*
 * Declares the lifecycle and map events a map screen forwards to its presenter.
 */
package ru.meltavan.customerclient.activities.mapview.mvp

interface MapViewPresenter {

    fun onActivityCreated(orderId: Int)
    fun onActivityStarted()
    fun onActivityResumed()
    fun onActivityDestroyed()
    fun onMapReady()
    fun onCallToDriverButtonClicked()
}
