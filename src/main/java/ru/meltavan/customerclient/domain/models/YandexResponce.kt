/*
 * Wraps a single Response object as this type's only field.
 */
package ru.meltavan.customerclient.domain.models

data class YandexResponce(
    val response: Response,
)
