/*
 * Shows payment history in a RecyclerView with one row per Payment: its comment, date, operation
 * type name, balance before and sum, and each amount is followed by the payment's currency. Rows
 * are inflated from one layout and their text views are looked up once in the holder, so binding
 * only sets text. setData swaps in a new list, and a null list counts as empty.
 */
package ru.meltavan.customerclient.activities.customerbalance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.newdatasharing.Payment;
import ru.meltavan.customerclient.systemextensions.linq.QueryList;

public class PaymentsHistoryAdapter extends RecyclerView.Adapter<PaymentsHistoryAdapter.PaymentsViewHolder>
{

    public static final String STATUS_DONE = "Заказ благополучно завершён";
    private QueryList<Payment> mPayments;
    private LayoutInflater mLayoutInflater;

    public PaymentsHistoryAdapter(Context context, QueryList<Payment> bills, LayoutInflater layoutInflater)
    {
        this.mPayments = bills;
        mLayoutInflater = layoutInflater;
    }

    @Override
    public PaymentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ViewGroup vgParent = (ViewGroup) mLayoutInflater.inflate(R.layout.list_bill_history, parent, false);
        return new PaymentsViewHolder(vgParent);
    }

    @Override
    public void onBindViewHolder(PaymentsViewHolder holder, int position)
    {
        Payment bill = mPayments.get(position);
        holder.tvOrderId.setText(bill.getComment());
        holder.tvTime.setText(bill.getDate());
        holder.tvOperationType.setText(bill.getType().getName());
        // The amount and currency are joined by one space, so a balance of 150 with currency "RUB"
        // shows as "150 RUB"; the sum on the next line is formatted the same way.
        holder.tvBalanceBefore.setText(String.format("%s %s", bill.getBalanceBefore(), bill.getCurrency()));
        holder.tvSum.setText(String.format("%s %s", String.valueOf(bill.getSum()), bill.getCurrency()));
    }

    @Override
    public int getItemCount()
    {
        // This null check makes a null list, from the constructor or from setData, show zero rows
        // instead of throwing.
        return mPayments == null ? 0 : mPayments.size();
    }

    /**
     * Only the list reference is replaced, and rows already on screen change only after the caller
     * notifies the adapter, for example with notifyDataSetChanged.
     */
    public void setData(QueryList<Payment> bills)
    {
        this.mPayments = bills;
    }

    static class PaymentsViewHolder extends RecyclerView.ViewHolder
    {
        ViewGroup vgParent;

        TextView tvOrderId;
        TextView tvTime;
        TextView tvOperationType;
        TextView tvBalanceBefore;
        TextView tvSum;

        /**
         * The inflated row becomes the holder's item view, and the five text views are found here
         * once so that onBindViewHolder needs no lookups.
         */
        PaymentsViewHolder(ViewGroup parent)
        {
            super(parent);
            vgParent = parent;
            tvOrderId   = vgParent.findViewById(R.id.tv_order);
            tvTime      = vgParent.findViewById(R.id.tv_datetime);
            tvOperationType = vgParent.findViewById(R.id.tv_operation_type_value);
            tvBalanceBefore = vgParent.findViewById(R.id.tv_balance_before_value);
            tvSum           = vgParent.findViewById(R.id.tv_summ_value);
        }

    }
}
