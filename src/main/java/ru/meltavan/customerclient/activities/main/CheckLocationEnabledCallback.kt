/*
 * Function object taking two arguments whose invoke ignores both and does nothing.
 */
package ru.meltavan.customerclient.activities.main

object CheckLocationEnabledCallback : (Any, Any) -> Unit {
    override fun invoke(p1: Any, p2: Any) {

    }
}
