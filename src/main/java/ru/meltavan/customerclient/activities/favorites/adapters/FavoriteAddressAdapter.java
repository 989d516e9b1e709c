/*
 * Lists favorite addresses, each stored as a JSON row in a database cursor, with one card per row.
 * The cursor is taken from the helper once, in the constructor. Each bind moves it to the row's
 * position, parses the data column into a point and fills the header and text. Tapping a row hands
 * the stored JSON to the listener under "address". The optional delete button removes the row by
 * id and asks the listener to reload, because the adapter never re-reads its cursor. The cursor is
 * closed when the adapter is detached.
 */
package ru.meltavan.customerclient.activities.favorites.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.activities.favorites.interfaces.IFavoritesAdapters;
import ru.meltavan.customerclient.data.database.DatabaseHelper;
import ru.meltavan.customerclient.domain.models.sedi.order.Order;
import ru.meltavan.customerclient.newdatasharing._Point;

public class FavoriteAddressAdapter extends RecyclerView.Adapter<FavoriteAddressAdapter.ViewHolder> {
    private Gson mGson = new Gson();

    private LayoutInflater mLayoutInflatter;
    private Cursor mFavoritesCursor;
    private DatabaseHelper mDatabaseHelper;
    private Context mContext;
    private IFavoritesAdapters mListener;
    private Order mOrder;
    private boolean mShowDeleteButton;

    public FavoriteAddressAdapter(Context ctx, LayoutInflater inflater, DatabaseHelper databaseHelper, Order order, IFavoritesAdapters fragment, boolean showDeleteButton) {

        mContext = ctx;
        mLayoutInflatter = inflater;
        mDatabaseHelper = databaseHelper;
        // This one cursor backs both the row count and every bind, so rows deleted later stay in
        // it until the listener replaces the adapter.
        mFavoritesCursor = mDatabaseHelper.getCursor();
        mOrder = order;
        mListener = fragment;
        mShowDeleteButton = showDeleteButton;
    }

    @Override
    public FavoriteAddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((RelativeLayout) mLayoutInflatter.inflate(
                R.layout.list_favorite_address, parent, false));
    }

    @Override
    public void onBindViewHolder(FavoriteAddressAdapter.ViewHolder holder,  int position) {

        final ViewHolder vh = holder;

        // The cursor is shared by all binds, so it must be moved to this position before any
        // column is read.
        mFavoritesCursor.moveToPosition(position);

        final String addressJson =
                mFavoritesCursor.getString(mFavoritesCursor.getColumnIndex(DatabaseHelper.Companion.getKEY_DATA()));

        // The parsed point is used only for display; a selection passes on the stored JSON
        // unchanged.
        _Point point = mGson.fromJson( addressJson, _Point.class );
        final String id =
                mFavoritesCursor.getString(mFavoritesCursor.getColumnIndex(DatabaseHelper.Companion.getKEY_ID()));

        vh.tvHeader.setText(point.getPointName());
        vh.tvText.setText(point.asString());

        // With the flag off, the button is hidden and gets no click handler.
        if(!mShowDeleteButton){
            vh.btnDelete.setVisibility(View.GONE);
        } else
        vh.btnDelete.setOnClickListener(v -> {
            // Deletes by the row id captured at bind time, not by the cursor's current position,
            // which a later bind may have moved.
            mDatabaseHelper.delete(id);
            mListener.reloadAdapter();
        });

        vh.rlRootView.setOnClickListener(view -> {

            FirebaseAnalytics
                    .getInstance(mContext)
                    .logEvent("favorite_address_choosed", null);

            mListener.setResult("address", addressJson);
        });
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // A closed cursor can't be read, so any bind or count after this detach would fail.
        mFavoritesCursor.close();
    }

    @Override
    public int getItemCount() {
        return mFavoritesCursor.getCount();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlRootView;
        TextView tvHeader;
        TextView tvText;
        ImageButton btnDelete;
        public ViewHolder(RelativeLayout v) {
            super(v);
            rlRootView = v;
            tvHeader = v.findViewById(R.id.tv_favorite_address_header);
            tvText = v.findViewById(R.id.tv_favorite_address_text);
            btnDelete = v.findViewById(R.id.btn_remove_favorite_address);
        }
    }
}
