package ru.meltavan.customerclient.presentation.utils.geotools

/**
 * A distance unit, given by the Earth's mean radius in that unit.
 */
enum class Units(val earthRadius: Double) {
    Kilometers(6371.0)
}
