/*
 * Tab that lists saved addresses and passes a chosen result back to the hosting activity.
 * onCreateView opens a DatabaseHelper named "point" and builds a FavoriteAddressAdapter from it,
 * the current order in App.orderManager and this fragment as callback, and reloadAdapter later
 * rebuilds the adapter the same way. Results go through setResult to the IFavorites listener
 * stored in onAttach, which FavoriteActivity implements by finishing with that key and data. The
 * floating button sends the ADDRESS key with an empty string.
 */
package ru.meltavan.customerclient.activities.favorites;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.activities.favorites.adapters.FavoriteAddressAdapter;
import ru.meltavan.customerclient.activities.favorites.interfaces.IFavorites;
import ru.meltavan.customerclient.activities.favorites.interfaces.IFavoritesAdapters;
import ru.meltavan.customerclient.data.database.DatabaseHelper;
import ru.meltavan.customerclient.presentation.App;

public class FavoriteAddressesFragment extends Fragment implements IFavoritesAdapters {
    public final static String ADDRESS = "address";
    private RecyclerView rvFavoritesList;
    private LayoutInflater mLayoutInflater;
    private IFavorites mListener;
    private DatabaseHelper mDatabaseHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_favorite_addresses, container, false);
        // The helper is kept in a field so that reloadAdapter builds its new adapter on the same
        // store.
        mDatabaseHelper = new DatabaseHelper<>(getContext(), "point", 1, new Gson());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvFavoritesList = view.findViewById(R.id.rv_favorites_list);
        rvFavoritesList.setLayoutManager(layoutManager);
        rvFavoritesList.setAdapter(new FavoriteAddressAdapter(getContext(), mLayoutInflater,
                                                                mDatabaseHelper, App.orderManager.getOrder(), this, true));
        view.findViewById(R.id.fab).setOnClickListener(v -> {
            setResult(ADDRESS, "");
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement IFavorites, the listener stays null and setResult does
        // nothing.
        if (context instanceof IFavorites) mListener = (IFavorites) context;
    }

    @Override
    public void setResult(String key, String data) {
        if (mListener != null) mListener.setResult(key, data);
    }

    /**
     * This replaces the adapter with a new one built with the order App.orderManager holds now,
     * and it needs onCreateView to have run first, because only then is rvFavoritesList set.
     */
    @Override
    public void reloadAdapter() {
        rvFavoritesList.setAdapter(new FavoriteAddressAdapter(getContext(), mLayoutInflater,
                mDatabaseHelper, App.orderManager.getOrder(), this, true));
    }
}
