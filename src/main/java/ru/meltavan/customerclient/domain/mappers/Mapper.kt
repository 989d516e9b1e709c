/*
 * Generic one-way conversion from an input of type T to a result of type R.
 */
package ru.meltavan.customerclient.domain.mappers

interface Mapper<T, R> {

    fun map(input: T): R
}
