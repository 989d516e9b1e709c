/*
 * Shows a preferences screen built from the settings XML and reacts to three keys while the
 * fragment is started. Locale and city changes show a restart notice, and a change of the default
 * payment method is checked against the user's bank cards. The cards are fetched once in onCreate
 * on an IO thread and stored on the main thread in mBankCards; until then, or if the fetch fails,
 * the field stays null. The listener is registered in onStart and removed in onStop, so edits made
 * while stopped are not checked.
 */
package ru.meltavan.customerclient.activities.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.newdatasharing.BankCard;
import ru.meltavan.customerclient.servermanager.ServerManager;
import ru.meltavan.customerclient.systemextensions.linq.QueryList;
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs;

public class SettingsFragment extends PreferenceFragmentCompat
        implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Null means the card request has not finished or has failed, while an empty list means it
     * succeeded with no cards; the two cases are handled differently below.
     */
    QueryList<BankCard> mBankCards = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        getBankCards().subscribe(cards -> mBankCards = new QueryList<>(cards), Throwable::printStackTrace);
    }

            @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (key.equals("LOCALE_CODE"))
            Toast.makeText(getContext(), R.string.settings_restart, Toast.LENGTH_LONG).show();

        if (key.equals("SUBWAYSTATIONS_CITY"))
            Toast.makeText(getContext(), R.string.settings_restart_city, Toast.LENGTH_LONG).show();

        if (key.equals("DEFAULT_PAYMENT_METHOD"))
        {
            String paymentTypeStr = Prefs.getString("DEFAULT_PAYMENT_METHOD");

            // An empty stored value counts as payment type 0; for example "2" parses to 2, the
            // only value checked against the cards below.
            int paymentType = !paymentTypeStr.isEmpty() ? Integer.valueOf(paymentTypeStr) : 0;

            if (mBankCards != null)
            {
                // With cards loaded, type 2 and no cards shows a notice and writes "0" back; any
                // other combination keeps the chosen value.
                if (paymentType == 2 && mBankCards.isEmpty())
                {
                    Toast.makeText(this.getContext(), getString(R.string.orderdetail_no_card), Toast.LENGTH_LONG).show();

                    Prefs.setValue("DEFAULT_PAYMENT_METHOD", "0");
                }
            }
            else if (paymentType == 2)
            {
                // Cards are not loaded yet or failed to load, so card payment is reset to "0";
                // other types are kept.
                Prefs.setValue("DEFAULT_PAYMENT_METHOD", "0");
            }
        }
    }

    private Observable<BankCard[]> getBankCards() {
        return Observable.fromCallable(() -> ServerManager.GetInstance().getPaymentCard())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

            @Override
    public void onStart() {
        super.onStart();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

            @Override
    public void onStop() {
        super.onStop();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {

    }

}
