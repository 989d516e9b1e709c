// Stand-in for com.takisoft.fix.support.v7.preference.PreferenceFragmentCompat (the "preference-v7
// fix" library, built on the pre-AndroidX support library). Only what the app uses: a preference
// fragment on AndroidX's androidx.preference.PreferenceFragmentCompat whose subclasses implement
// onCreatePreferencesFix, which is handed the onCreatePreferences call.
package com.takisoft.fix.support.v7.preference;

import android.os.Bundle;

public abstract class PreferenceFragmentCompat extends androidx.preference.PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        onCreatePreferencesFix(savedInstanceState, rootKey);
    }

    public abstract void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey);
}
