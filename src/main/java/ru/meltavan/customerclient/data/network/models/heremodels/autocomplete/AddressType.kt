/*
 * Tags a suggestion with one of two origins, SEDI or HERE.
 */
package ru.meltavan.customerclient.data.network.models.heremodels.autocomplete

enum class AddressType {
    SEDI, HERE
}
