/*
 * Tab that lists saved routes through a FavoriteRouteAdapter and passes a chosen result to the
 * hosting activity through the IFavorites listener stored in onAttach. A new adapter is built in
 * onCreateView, again on every onResume, and again whenever reloadAdapter is called. The floating
 * button reports the ROUTE key with an empty string.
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

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.activities.favorites.adapters.FavoriteRouteAdapter;
import ru.meltavan.customerclient.activities.favorites.interfaces.IFavorites;
import ru.meltavan.customerclient.activities.favorites.interfaces.IFavoritesAdapters;

public class FavoriteRoutesFragment extends Fragment implements IFavoritesAdapters {
    public final static String ROUTE = "route";
    private RecyclerView rvFavoritesList;
    private LayoutInflater layoutInflater;
    private IFavorites listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_favorite_routes, container, false);
        rvFavoritesList = view.findViewById(R.id.rv_favorites_list);
        // The default LinearLayoutManager is vertical, the same orientation the address tab sets
        // explicitly.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvFavoritesList.setLayoutManager(layoutManager);
        rvFavoritesList.setAdapter(new FavoriteRouteAdapter(getContext(), layoutInflater, this));
        view.findViewById(R.id.fab).setOnClickListener(v -> setResult(ROUTE, ""));
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFavorites) listener = (IFavorites) context;
    }

    /**
     * onResume also runs right after onCreateView when the tab is first shown, so the adapter
     * built there is replaced at once, and each later resume rebuilds the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        rvFavoritesList.setAdapter(new FavoriteRouteAdapter(getContext(), layoutInflater, FavoriteRoutesFragment.this));
    }

    @Override
    public void setResult(String key, String data) {
        // Does nothing when the host activity does not implement IFavorites.
        if (listener != null) listener.setResult(key, data);
    }

    @Override
    public void reloadAdapter() {
        rvFavoritesList.setAdapter(new FavoriteRouteAdapter(getContext(), layoutInflater, FavoriteRoutesFragment.this));
    }
}
