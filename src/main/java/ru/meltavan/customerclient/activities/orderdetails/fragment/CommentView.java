/*
 * A Fragment for editing an order comment: a text field, clear and close buttons, an
 * add-to-template action, a confirm button and a list of saved templates. onCreateView builds the
 * views, the adapter, a DatabaseHelper over the comment_templates table and the CommentPresenter.
 * Every click is forwarded to the presenter, which calls back through the OrderDetailCommentView
 * methods below. The hosting context must implement OnCommentInteractionListener; the chosen
 * comment text and close requests go to it. Templates are reloaded on every onStart.
 */
package ru.meltavan.customerclient.activities.orderdetails.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.activities.orderdetails.adapter.CommentsAdapter;
import ru.meltavan.customerclient.activities.orderdetails.fragment.mvp.OrderDetailCommentPresenter;
import ru.meltavan.customerclient.activities.orderdetails.fragment.mvp.OrderDetailCommentView;
import ru.meltavan.customerclient.data.database.DatabaseHelper;
import ru.meltavan.customerclient.data.mapperImpl.CommentCursorMapper;
import ru.meltavan.customerclient.presentation.utils.AnimationsHelper;

public class CommentView extends Fragment implements OrderDetailCommentView {
    private OrderDetailCommentPresenter mPresenter;
    private EditText etCommentLine;
    private CommentsAdapter mCommentAdapter;
    private ImageButton btnClear;
    private RecyclerView rlTemplateList;
    /**
     * Name of the table that holds the saved templates, passed to DatabaseHelper.
     */
    private String mTableName = "comment_templates";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_comment, container, false);
        // Setting any click listener, even null, makes the root clickable. Taps on its empty areas
        // are therefore consumed here instead of reaching views beneath the fragment.
        view.setOnClickListener(null);

        etCommentLine = view.findViewById(R.id.et_comment_line);

        View btnClose = view.findViewById(R.id.ib_close);
        btnClose.setOnClickListener((clickedView) -> mPresenter.onCloseButtonClicked());

        View tvAddToTemplate = view.findViewById(R.id.tv_add_to_template);
        tvAddToTemplate.setOnClickListener((clickedView) -> mPresenter.onSaveButtonClicked());

        View fab = view.findViewById(R.id.fab);
        fab.setOnClickListener((clickedView) -> mPresenter.onConfirmButtonClicked());

        btnClear = view.findViewById(R.id.ib_clear);
        btnClear.setOnClickListener((clickedView) -> mPresenter.onClearButtonClicked());

        rlTemplateList = view.findViewById(R.id.rv_template_list);
        rlTemplateList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Row picks and row removals both go straight to the presenter by position.
        CommentsAdapter adapter = new CommentsAdapter(new CommentsAdapter.CommentAdapterListener() {
            @Override
            public void onAdapterItemClicked(int position) {
                mPresenter.onCommentTemplatePicked(position);
            }

            @Override
            public void onAdapterItemRemoveClicked(int position) {
                mPresenter.onRemoveButtonClick(position);
            }
        });
        mCommentAdapter = adapter;
        rlTemplateList.setAdapter(adapter);

        Gson gson = new Gson();
        DatabaseHelper<String> db = new DatabaseHelper<>(getContext(), mTableName, 1, gson);

        // The presenter is created only here, so any callback that uses mPresenter depends on
        // onCreateView having run first.
        mPresenter = new CommentPresenter(this, db,
                new CommentCursorMapper(gson));
        return view;
    }

    /**
     * Set in onAttach and cleared in onDetach. setComment and closeView use it without a check, so
     * they need the fragment to be attached.
     */
    private OnCommentInteractionListener mListener;

    public void setFocusOnTextField() {
        etCommentLine.requestFocus();
    }

    public interface OnCommentInteractionListener {
        void setComment(String comment);

        void closeCommentView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement the listener, so an unsuitable host fails at
        // attach time rather than on first use.
        if (context instanceof OnCommentInteractionListener) {
            mListener = (OnCommentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CommentViewListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart follows onCreateView, so the presenter exists here. Each start reloads the
        // template list.
        mPresenter.onActivityCreate();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void setComment(String comment) {
        // The field and the host are updated together, so the host always gets the same text that
        // is shown.
        etCommentLine.setText(comment);
        mListener.setComment(comment);
    }

    @Override
    public String getComment() {
        // Trimming means leading and trailing spaces never reach the presenter or the database.
        return etCommentLine.getText().toString().trim();
    }

    @Override
    public void clearComment() {
        etCommentLine.setText("");
    }

    @Override
    public void closeView() {
        mListener.closeCommentView();
    }

    @Override
    public void viewComments(ArrayList<String> comments) {
        // The whole list is replaced, and the full data-set notify redraws every row.
        mCommentAdapter.setComments(comments);
        mCommentAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideClearButton() {
        // Called after a clear. showClearButton below reverses it.
        AnimationsHelper.hideOut(btnClear, 200);
    }

    @Override
    public void showClearButton() {
        AnimationsHelper.showIn(btnClear, 200);
    }

    @Override
    public void showEmptyCommentMessage() {
        // Shown when a save is attempted with an empty trimmed comment.
        Toast.makeText(getContext(), getString(R.string.main_cant_be_empty),
                Toast.LENGTH_SHORT).show();
    }
}
