package ru.meltavan.customerclient.domain.models

/**
 * Each list entry holds exactly one non-null GeoObject.
 */
data class FeatureMember (val GeoObject : GeoObject
)
