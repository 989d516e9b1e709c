/*
 * Shows comment strings as rows of a RecyclerView and reports taps back to a
 * CommentAdapterListener by row position. Each row is inflated from item_comments; binding sets
 * its text and two click handlers, one for the whole row and one for its remove button.
 * setComments swaps the list without notifying the RecyclerView, so callers must call
 * notifyDataSetChanged afterwards.
 */
package ru.meltavan.customerclient.activities.orderdetails.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.meltavan.customer.prize.R;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
    private ArrayList<String> mComments = new ArrayList<>();
    private CommentAdapterListener mListener;

    public void setListener(CommentAdapterListener listener) {
        mListener = listener;
    }

    public CommentsAdapter(CommentAdapterListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later edits the caller makes
     * to that list appear after the next notify.
     */
    public void setComments(ArrayList<String> mComments) {
        this.mComments = mComments;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches each row itself.
        View cell = inflater.inflate(R.layout.item_comments, parent, false);
        return new ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Both handlers pass the position the row had when it was bound: a tap on the row means a
        // pick, and a tap on the remove button means a delete.
        holder.vContainer.setOnClickListener(view -> mListener.onAdapterItemClicked(position));
        holder.tvComment.setText(mComments.get(position));
        holder.ibRemove.setOnClickListener(view -> mListener.onAdapterItemRemoveClicked(position));
    }

    @Override
    public int getItemCount() {
        // Ties the row count to the current list.
        return mComments.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvComment;
        ImageButton ibRemove;
        View vContainer;

        public ViewHolder(View cell) {
            super(cell);
            // The root cell is the click target for picking a template.
            vContainer = cell;
            tvComment = cell.findViewById(R.id.tv_comment);
            ibRemove = cell.findViewById(R.id.ib_remove);
        }


    }

    public interface CommentAdapterListener {
        void onAdapterItemClicked(int position);

        void onAdapterItemRemoveClicked(int position);
    }

}
