/*
 * Shows a two-tab screen in which a ViewPager switches between a card fragment and a
 * payment-history fragment, with tab titles taken from string resources. onCreate creates both
 * fragments once and attaches an inner pager adapter that returns them by position. onStart then
 * sizes the pager to the screen height minus 128 dp. The adapter reads the activity's fragment
 * fields, so they must be assigned before the adapter is set.
 */
package ru.meltavan.customerclient.activities.customerbalance

import android.os.Bundle
import android.util.DisplayMetrics
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.BaseActivity
import ru.meltavan.customerclient.convertDpsToPixels

class PaymentsActivity : BaseActivity() {

    private lateinit var cardFragment: CardsFragment
    private lateinit var paymentsHistoryFragment: PaymentsHistoryFragment

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payments)

        setSupportActionBar(findViewById<Toolbar>(ru.meltavan.customer.komfortnoe.R.id.toolbar))
        supportActionBar?.setTitle(R.string.activity_balance)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        cardFragment = CardsFragment()
        paymentsHistoryFragment = PaymentsHistoryFragment()

        val viewPager = findViewById<ViewPager>(R.id.pager)
        viewPager.adapter = PaymentsPagerAdapter(supportFragmentManager)
        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun onStart() {
        super.onStart()
        //Автоматически подоигнать размер фрагментов под размер доступной области
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // For example, if 128 dp converts to 384 px on a 1920 px tall display, the pager becomes
        // 1536 px tall.
        val targetHeightPx = metrics.heightPixels - convertDpsToPixels(this, 128)
        val viewPager = findViewById<ViewPager>(R.id.pager)
        // The cast throws if the pager's parent is not a ConstraintLayout.
        val layoutParams = viewPager.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = targetHeightPx
        // Reassigning the params requests a new layout; changing the height field alone does not.
        viewPager.layoutParams = layoutParams
    }

    inner class PaymentsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return getFragment(position)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // getCount limits positions to 0 and 1, so the null branch is not reached through the
            // tabs.
            return when (position) {
                0 -> getString(R.string.card_my_card)
                1 -> getString(R.string.activity_payment_history)
                else -> null
            }
        }

        private fun getFragment(position: Int): Fragment {
            // Any position other than 0 returns the history fragment, and the same two instances
            // are returned on every call.
            return if (position == 0) cardFragment else paymentsHistoryFragment
        }

        override fun getCount(): Int {
            return 2
        }

    }
}
