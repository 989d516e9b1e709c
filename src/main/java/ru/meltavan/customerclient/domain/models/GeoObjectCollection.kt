/*
 * Groups metadata with a list of FeatureMember entries, each wrapping a GeoObject.
 */
package ru.meltavan.customerclient.domain.models

data class GeoObjectCollection (val metaDataProperty: MetaDataProperty,
                                val featureMember: List<FeatureMember>
)
