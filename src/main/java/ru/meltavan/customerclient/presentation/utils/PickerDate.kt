/*
 * Holds a DateTime together with a string value. Both are set once in the constructor and are
 * read-only.
 */
package ru.meltavan.customerclient.presentation.utils

import ru.meltavan.customerclient.systemextensions.DateTime

class PickerDate(dateTime: DateTime, value: String)
{
    val dateTime: DateTime
    val value: String

    init
    {
        this.dateTime = dateTime
        this.value = value
    }
}
