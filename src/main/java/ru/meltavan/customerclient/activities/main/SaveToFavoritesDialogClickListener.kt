/*
 * Dialog click listener singleton that ignores both the dialog and the pressed button.
 */
package ru.meltavan.customerclient.activities.main

import android.content.DialogInterface

object SaveToFavoritesDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

}
