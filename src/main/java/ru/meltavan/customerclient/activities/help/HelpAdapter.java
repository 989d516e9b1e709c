/*
 * Shows help entries as rows with a title and an answer that folds open and shut. On each bind the
 * answer is reset to its wrapped height, measured once laid out, then collapsed to zero. A tap
 * animates between zero and that stored height, and turns the arrow to match.
 */
package ru.meltavan.customerclient.activities.help;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.presentation.utils.AnimationsHelper;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {

    CharSequence[] mHeaders;
    CharSequence[] mContent;

    public HelpAdapter(CharSequence[] headers, CharSequence[] contents) {
        mHeaders = headers;
        mContent = contents;
    }

    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faq, parent, false);
        return new HelpViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final HelpViewHolder holder, int position) {


        // An answer of non-zero height counts as open. An open answer shrinks from its measured
        // height to 0 and the arrow goes back to 0°. A closed one is made visible, grows from 0 to
        // the measured height, and the arrow turns to 180°.
        holder.vContainer.setOnClickListener(view -> {

            if (holder.tvContent.getHeight() != 0) {
                AnimationsHelper.changeHeight(holder.tvContent, holder.height, 0);
                AnimationsHelper.rotate(holder.ivArrow, 0);
            } else {
                holder.tvContent.setVisibility(View.VISIBLE);
                AnimationsHelper.changeHeight(holder.tvContent, 0, holder.height);
                AnimationsHelper.rotate(holder.ivArrow, 180);
            }

        });

        // A recycled row is set back to its folded arrow and an answer as tall as its text, so
        // that height can be measured.
        holder.ivArrow.setRotation(0);
        holder.tvContent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.tvContent.setMaxHeight(Integer.MAX_VALUE);

        // The posted task runs after layout, so getHeight returns the wrapped text height. That
        // height is kept, then the view is pinned to 0. For an answer measuring 240 px, height
        // becomes 240, the row starts folded, and the first tap animates from 0 to 240.
        holder.tvContent.post(() -> {
            holder.height = holder.tvContent.getHeight();
            holder.tvContent.setHeight(0);
        });

        holder.tvTitle.setText(mHeaders[position]);
        holder.tvContent.setText(mContent[position]);
    }

    @Override
    public int getItemCount() {
        // The row count follows the headers alone; each position also indexes the contents array.
        return mHeaders.length;
    }

    public class HelpViewHolder extends RecyclerView.ViewHolder {
        View vContainer;
        TextView tvTitle;
        TextView tvContent;
        ImageView ivArrow;
        /**
         * Unfolded answer height from the last posted measure; it is 0 until that runs, so an
         * early tap would animate to 0.
         */
        int height = 0;

        public HelpViewHolder(View itemView) {
            super(itemView);
            vContainer = itemView;
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            ivArrow = itemView.findViewById(R.id.iv_arrow);
        }

    }
}
