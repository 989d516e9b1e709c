package ru.meltavan.customerclient.activities.favorites;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.BaseActivity;
import ru.meltavan.customerclient.activities.favorites.interfaces.IFavorites;

/**
 * Hosts two tabs, saved addresses and saved routes. Both fragments report a pick through
 * IFavorites.setResult, which hands it back to the activity that started this screen.
 */
public class FavoriteActivity extends BaseActivity implements IFavorites {
    /**
     * The {@link androidx.viewpager.widget.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link androidx.fragment.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_favorites);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Create the adapter that will return a fragment for each of the two
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // The tab titles come from getPageTitle, so the pager must already have its adapter before
        // this call.
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Returns the pick as a single string extra under the given key. The result is set before
     * finish so the caller receives it.
     */
    @Override
    public void setResult(String key, String data) {
        Intent intent = new Intent();
        intent.putExtra(key, data);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only positions 0 and 1 have titles; any other position gets a null title.
            switch (position) {
                case 0: return getString(R.string.favorites_address_title);
                case 1: return getString(R.string.favorites_route_title);
            }
            return null;
        }

        /**
         * Every position other than 0 yields the routes fragment. getCount limits positions to 0
         * and 1.
         */
        private Fragment getFragment(int position) {
            if (position == 0) {
                return new FavoriteAddressesFragment();
            } else {
                return new FavoriteRoutesFragment();
            }
        }

        @Override
        public int getCount() {
            // Must agree with the cases in getPageTitle and getFragment.
            return 2;
        }
    }
}
