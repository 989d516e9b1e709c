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

/**
 * With the system property replacement.url set (e.g. "http://127.0.0.1:8089"), url's
 * scheme://host[:port] is replaced by it, keeping the path; a ws:// or wss:// url gets ws:// and
 * the property's host and port. Unset, url is returned unchanged.
 */
fun local(url: String): String {
    val replacement = System.getProperty("replacement.url") ?: return url
    val rest = url.substringAfter("://")
    val path = if (rest.contains('/')) rest.substring(rest.indexOf('/')) else ""
    val base = if (url.startsWith("ws://") || url.startsWith("wss://")) "ws://" + replacement.substringAfter("://") else replacement
    return base.trimEnd('/') + path
}
