/*
 * Lists saved routes from the "route" table, one card per row, each card showing the route name
 * and a row per point. Unlike the address list, this adapter opens its own database helper and
 * cursor in the constructor, and closes both on detach. Each bind moves the shared cursor to the
 * position, parses the JSON into a route and rebuilds the card's point rows. Tapping the card
 * returns the stored JSON under "route". Delete removes the row by id and leaves the refresh to
 * the listener.
 */
package ru.meltavan.customerclient.activities.favorites.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.activities.favorites.interfaces.IFavoritesAdapters;
import ru.meltavan.customerclient.data.database.DatabaseHelper;
import ru.meltavan.customerclient.newdatasharing._Route;

public class FavoriteRouteAdapter extends RecyclerView.Adapter<FavoriteRouteAdapter.ViewHolder> {

    /**
     * Table the adapter's own helper opens; the helper is created with version 1 and a fresh Gson.
     */
    public static final String TABLE_NAME = "route";

    private Context mContext;
    private DatabaseHelper mDbHelper;
    private IFavoritesAdapters mListener;
    private RecyclerView mRecyclerView;
    private Cursor mCursor;
    private LayoutInflater mLayoutInflater;
    private int iconColor;

    /**
     * Point icons in route order: point i uses the icon at index i.
     */
    private int[] mIcons = new int[]{
            R.drawable.ic_point_1,
            R.drawable.ic_point_2,
            R.drawable.ic_point_3,
            R.drawable.ic_point_4,
            R.drawable.ic_point_5,
            R.drawable.ic_point_6
    };


    public FavoriteRouteAdapter(Context context, LayoutInflater inflater, IFavoritesAdapters listener) {

        mContext = context;
        mListener = listener;
        mLayoutInflater = inflater;

        // Read once and applied as a tint to every point icon.
        iconColor = context.getResources().getColor(R.color.secondaryColor);
        mDbHelper = new DatabaseHelper<>(context, TABLE_NAME, 1, new Gson());
        mCursor = mDbHelper.getCursor();

    }

    @Override
    public FavoriteRouteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView v = (CardView) mLayoutInflater.inflate(R.layout.route, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FavoriteRouteAdapter.ViewHolder holder, int position) {
        // Nothing is bound when the cursor has no rows or was closed by a detach; the holder then
        // keeps whatever it showed before.
        if((mCursor.getCount() == 0) || mCursor.isClosed()) return;

        mCursor.moveToPosition(position);

        final String json =
                mCursor.getString(mCursor.getColumnIndex(DatabaseHelper.Companion.getKEY_DATA()));
        final String id = mCursor.getString(mCursor.getColumnIndex(DatabaseHelper.Companion.getKEY_ID()));

        // Only the name and points are shown from the parsed route; a tap returns the original
        // JSON string.
        _Route route = new Gson().fromJson(json, _Route.class);

        holder.mCardView.setOnClickListener(view -> {

            FirebaseAnalytics
                    .getInstance(mContext)
                    .logEvent("favorite_route_choosed", null);

            mListener.setResult("route", json);
        });


        holder.mRouteDeleteButton.setOnClickListener(view -> {
            // The id comes from this bind's row, so the handler deletes the card's route even
            // after the cursor has moved on.
            mDbHelper.delete(id);
            mListener.reloadAdapter();
        });


        holder.mRouteName.setText(route.getName());
        // A recycled card still holds the rows of the route it showed before.
        holder.mRouteContainer.removeAllViews();

        // Builds one row per point, in order. For a three-point route the rows get icons 1 to 3,
        // each with that point's text.
        for (int i = 0; i < route.size(); i++) {
            LinearLayout v = (LinearLayout)
                    mLayoutInflater.inflate(R.layout.favorites_address_row, null);
            ImageView iv = v.findViewById(R.id.iv_favorites_address_icon);
            // Indexing the six-entry icon array means a route needs at most six points here.
            iv.setImageResource(mIcons[i]);
            iv.setColorFilter(iconColor);
            TextView tv = v.findViewById(R.id.tv_favorites_address_text);

            tv.setText(route.getByIndex(i).asString());

            holder.mRouteContainer.addView(v);
        }
    }

    @Override
    public int getItemCount() {
        return mCursor.getCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Every row is read from the cursor while bound, so it and its helper are closed only with
        // the list.
        mCursor.close();
        // The helper belongs to this adapter, so it is closed here together with its cursor.
        mDbHelper.close();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CardView mCardView;
        private LinearLayout mRouteContainer;
        private ImageButton mRouteDeleteButton;
        private TextView mRouteName;

        public ViewHolder(CardView v) {
            super(v);
            mCardView = v;

            mRouteContainer = v.findViewById(R.id.ll_route_container);
            mRouteDeleteButton = v.findViewById(R.id.ib_clear_route);
            mRouteName = v.findViewById(R.id.tv_route_name);

        }
    }
}
