package ru.meltavan.customerclient.data.network.apiproviders

/**
 * Retrofit requires base URLs to end in '/'. Endpoint paths resolve relative to them. The HERE
 * autocomplete base uses plain http.
 */
const val GOOGLE_BASE_URL = "https://maps.googleapis.com/"
const val NOMINATIM_BASE_URL = "https://nominatim.openstreetmap.org/"
const val YANDEX_BASE_URL = "https://geocode-maps.yandex.ru/"
const val HERE_AUTCOMPLETE_BASE_URL = "http://autocomplete.geocoder.api.here.com/"
const val HERE_GEOCODE_BASE_URL = "https://geocoder.api.here.com/"
const val HERE_REVERSE_GEOCODE_BASE_URL = "https://reverse.geocoder.api.here.com/"
const val HERE_IMAGE_MAPS_BASE_URL = "https://image.maps.api.here.com/"
const val HERE_ROUTE_BASE_URL = "https://route.api.here.com/"
/**
 * The two SeDi bases differ only by "core/". Auth calls go under core, and autocomplete goes one
 * level up.
 */
const val SEDI_BASE_URL = "https://api.taxi-dispatch.example/handlers/core/"
const val HH_BASE_URL = "https://api.hh.ru/metro/"
const val SEDI_BASE_URL_AUTOCOMPLETE = "https://api.taxi-dispatch.example/handlers/"
