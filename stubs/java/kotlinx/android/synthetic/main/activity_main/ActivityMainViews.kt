// Stand-in for the view accessors that the kotlin-android-extensions compiler plugin generated for
// layout activity_main (the plugin was removed in Kotlin 1.8 and can't run here). Only the ids
// MainMapActivity uses, on an Activity receiver, each typed as narrowly as its uses need. Each call
// looks the view up with findViewById (the plugin cached them).
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView

import ru.meltavan.customer.prize.R

val Activity.addressLineContainer: View get() = findViewById(R.id.addressLineContainer)
val Activity.addressLineLabel: TextView get() = findViewById(R.id.addressLineLabel)
val Activity.anchor: View get() = findViewById(R.id.anchor)
val Activity.app_bar: View get() = findViewById(R.id.app_bar)
val Activity.btnMain: TextView get() = findViewById(R.id.btnMain)
val Activity.btnMyLocation: ImageView get() = findViewById(R.id.btnMyLocation)
val Activity.drawerLayout: DrawerLayout get() = findViewById(R.id.drawerLayout)
val Activity.etFirstAddressEntranceNumber: EditText get() = findViewById(R.id.etFirstAddressEntranceNumber)
val Activity.flAddressInputContainer: View get() = findViewById(R.id.flAddressInputContainer)
val Activity.ibAddAddress: View get() = findViewById(R.id.ibAddAddress)
val Activity.initialAddressTextView: TextView get() = findViewById(R.id.initialAddressTextView)
val Activity.ivMapMarker: ImageView get() = findViewById(R.id.ivMapMarker)
val Activity.llAddressContainer: View get() = findViewById(R.id.llAddressContainer)
val Activity.llBalanceContainer: View get() = findViewById(R.id.llBalanceContainer)
val Activity.llCitySelectionContainer: View get() = findViewById(R.id.llCitySelectionContainer)
val Activity.mainContainer: View get() = findViewById(R.id.mainContainer)
val Activity.nav_view: NavigationView get() = findViewById(R.id.nav_view)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tvBalance: TextView get() = findViewById(R.id.tvBalance)
val Activity.tvCityNameShort: TextView get() = findViewById(R.id.tvCityNameShort)
val Activity.tvDestinations: TextView get() = findViewById(R.id.tvDestinations)
val Activity.tvOrigin: TextView get() = findViewById(R.id.tvOrigin)
