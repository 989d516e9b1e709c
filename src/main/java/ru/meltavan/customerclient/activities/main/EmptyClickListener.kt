/*
 * Click listener singleton whose onClick ignores the view and does nothing.
 */
package ru.meltavan.customerclient.activities.main

import android.view.View

object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
