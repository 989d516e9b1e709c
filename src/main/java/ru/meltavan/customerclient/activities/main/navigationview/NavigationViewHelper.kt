/*
 * Everything happens in the constructor, and afterwards the helper keeps only the activity and the
 * drawer, which the item listener reads when a menu item is chosen. The toggle is tied to the
 * drawer, the first header view is filled once from saved preferences, and a single listener maps
 * each menu id to a screen through the activity's start helpers.
 */
package ru.meltavan.customerclient.activities.main.navigationview

import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.activities.SupportActivity
import ru.meltavan.customerclient.activities.customerbalance.PaymentsActivity
import ru.meltavan.customerclient.activities.favorites.FavoriteActivity
import ru.meltavan.customerclient.activities.help.HelpActivity
import ru.meltavan.customerclient.activities.main.MainMapActivity
import ru.meltavan.customerclient.activities.myorder.ActiveOrdersActivity
import ru.meltavan.customerclient.activities.orderhistory.OrderHistoryActivity
import ru.meltavan.customerclient.activities.profile.ProfileActivity
import ru.meltavan.customerclient.activities.settings.SettingsActivity
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

/**
 * Wires the main screen's drawer when constructed: the toolbar toggle, the header with the
 * user's name and phone, and the menu items that open the other screens. Favourites and order
 * history are opened for a result, under the request codes MainMapActivity.onActivityResult
 * reads. Choosing an item closes the drawer.
 */
class NavigationViewHelper(
    private val activity: MainMapActivity,
    private val drawerLayout: DrawerLayout,
    navigationView: NavigationView,
    toggle: ActionBarDrawerToggle
) {
    /**
     * As a drawer listener the toggle follows later slides of the drawer, and syncState sets its
     * indicator to the drawer's current open or closed state, for example after the activity is
     * restored with the drawer open.
     */
    init {
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        // A menu without a header view is skipped, and the safe calls leave a text unchanged when
        // the header lacks that TextView.
        if (navigationView.headerCount > 0) {
            val header = navigationView.getHeaderView(0)
            header.findViewById<TextView>(R.id.nav_header_name)?.text = Prefs.getString("USER_NAME")
            header.findViewById<TextView>(R.id.nav_header_phone)?.text = Prefs.getString("USER_PHONE")
        }

        // An id that matches no branch opens nothing, but the drawer still closes and the listener
        // still returns true.
        navigationView.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_profile -> activity.startAnotherActivity(ProfileActivity::class.java)
                R.id.nav_active_orders -> activity.startAnotherActivity(ActiveOrdersActivity::class.java)
                R.id.nav_history -> activity.startAnotherActivityForResult(OrderHistoryActivity::class.java,
                        MainMapActivity.GO_TO_HISTORY_CODE)
                R.id.nav_favorites -> activity.startAnotherActivityForResult(FavoriteActivity::class.java,
                        MainMapActivity.FAVORITE_REQUEST_CODE)
                R.id.nav_payments -> activity.startAnotherActivity(PaymentsActivity::class.java)
                R.id.nav_help -> activity.startAnotherActivity(HelpActivity::class.java)
                R.id.nav_support -> activity.startAnotherActivity(SupportActivity::class.java)
                R.id.nav_settings -> activity.startAnotherActivity(SettingsActivity::class.java)
            }
            // GravityCompat.START is the leading edge for the current layout direction, so this
            // closes the drawer only if it is attached on that side.
            drawerLayout.closeDrawer(GravityCompat.START)
            // Returning true tells NavigationView to show the chosen item as selected.
            true
        }
    }
}
