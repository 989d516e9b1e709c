/*
 * Holds an address line, country code and name, and the nested AdministrativeArea.
 */
package ru.meltavan.customerclient.domain.models

data class Country (val AddressLine: String,
                    val CountryNameCode: String,
                    val CountryName: String,
                    val AdministrativeArea: AdministrativeArea
)
