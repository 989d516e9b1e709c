/*
 * Supplies the rows for a list of payment systems, where each row shows a name and an icon
 * resource taken from two parallel lists at the same position. getView reuses a recycled row when
 * one is passed in and reads its cached views from the row's tag; otherwise it inflates the row
 * layout and caches the views in a holder.
 */
package ru.meltavan.customerclient.activities.customerbalance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.meltavan.customer.prize.R;

public class PaymentSystemAdapter extends ArrayAdapter<String> {
    private LayoutInflater mLayoutInflater;
    private ArrayList<String> mPaymentSystemNames;
    private ArrayList<Integer> mIcons;
    private ViewHolder mHolder;

    /**
     * Both lists must have the same length and order, because getView reads them with the same
     * index, and ArrayList.get throws when an index has no icon.
     */
    public PaymentSystemAdapter(Context context, LayoutInflater layoutInflater,
                                ArrayList<String> paymentSystemNames, ArrayList<Integer> icons) {
        super(context, R.layout.item_payment_system, paymentSystemNames);
        mLayoutInflater = layoutInflater;
        mPaymentSystemNames = paymentSystemNames;
        mIcons = icons;
    }

    @Override
    public String getItem(int position) {
        return mPaymentSystemNames.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_payment_system, parent, false);
            // mHolder is one shared field that each call overwrites, so it holds only the current
            // row's views for the rest of this call.
            mHolder = new ViewHolder();
            mHolder.ivIcon = convertView.findViewById(R.id.ivPaymentSystemIcon);
            mHolder.tvText = convertView.findViewById(R.id.tv_payment_name);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.tvText.setText(mPaymentSystemNames.get(position));
        mHolder.ivIcon.setImageResource(mIcons.get(position));
        mHolder.ivIcon.invalidate();
        return convertView;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView tvText;
    }
}
