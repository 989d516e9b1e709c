/*
 * Contract for adapters whose shown list can be replaced through setData.
 */
package ru.meltavan.customerclient.activities.main.adapter

interface AbstractAdapter<T> {
    fun setData(data: List<T>)
}
