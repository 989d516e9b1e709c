/*
 * Loads saved comment templates from a DatabaseHelper, maps the cursor to a list of strings and
 * shows them through OrderDetailCommentView. It also saves, deletes and picks templates, and it
 * passes the chosen text back to the view. After a load, mComments is the same list object that
 * the adapter shows, so adding to it or removing from it here changes what the RecyclerView
 * displays once viewComments notifies it. Saving, picking and confirming all end by closing the
 * view.
 */
package ru.meltavan.customerclient.activities.orderdetails.fragment;

import android.database.Cursor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import ru.meltavan.customerclient.activities.orderdetails.fragment.mvp.OrderDetailCommentPresenter;
import ru.meltavan.customerclient.activities.orderdetails.fragment.mvp.OrderDetailCommentView;
import ru.meltavan.customerclient.data.database.DatabaseHelper;
import ru.meltavan.customerclient.domain.mappers.CursorMapper;

public class CommentPresenter implements OrderDetailCommentPresenter {
    private DatabaseHelper<String> mDatabase;
    private OrderDetailCommentView mView;
    private ArrayList<String> mComments;
    private CursorMapper<ArrayList<String>> mMapper;

    CommentPresenter(OrderDetailCommentView view, DatabaseHelper<String> db,
                     CursorMapper<ArrayList<String>> mapper) {
        mDatabase = db;
        mView = view;
        mMapper = mapper;
    }

    @Override
    public void onActivityCreate() {
        // Each call reloads from the database and replaces the cached list with the fresh one.
        // Errors are only printed, and in that case the previous list stays.
        getCommentsFromDB()
                .subscribe(comments -> {
                    mComments = comments;
                    mView.viewComments(comments);
                }, Throwable::printStackTrace);
    }

    private Observable<ArrayList<String>> getCommentsFromDB() {
        // The cursor is queried on an IO thread and mapped on a computation thread. The result
        // comes back on the main thread, so the subscriber can touch the view.
        return Observable.fromCallable(this::getDbCursor)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(this::mapCursorToObject)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Cursor getDbCursor() {
        return mDatabase.getCursor();
    }

    private ArrayList<String> mapCursorToObject(Cursor cursor) {
        return mMapper.map(cursor);
    }

    @Override
    public void onSaveButtonClicked() {
        String newComment = mView.getComment();
        // The view returns trimmed text, so a comment of only spaces, such as "  ", reaches here
        // as "" and shows the empty-comment message.
        if (newComment.equals("")) {
            mView.showEmptyCommentMessage();
            return;
        }
        // Saves the comment and appends it to the in-memory list, so the list matches the database
        // without a reload. Before the first load has finished there is no list to append to; the
        // comment is saved all the same.
        mDatabase.save(newComment);
        if (mComments != null) {
            mComments.add(newComment);
            mView.viewComments(mComments);
        }
        mView.setComment(newComment);
        onCloseButtonClicked();
    }

    @Override
    public void onRemoveButtonClick(int position) {
        // The row is deleted by its text. It is then removed from the list at the same index, so
        // the list order stays aligned with the adapter rows.
        mDatabase.deleteByData(mComments.get(position));
        mComments.remove(position);
        mView.viewComments(mComments);
    }

    @Override
    public void onCloseButtonClicked() {
        mView.closeView();
    }

    @Override
    public void onClearButtonClicked() {
        // Empties the field and also sends "" to the host through setComment.
        mView.clearComment();
        mView.setComment("");
        mView.hideClearButton();
    }

    @Override
    public void onConfirmButtonClicked() {
        // Writes the trimmed text back into the field and hands it to the host before closing.
        mView.setComment(mView.getComment());
        onCloseButtonClicked();
    }

    @Override
    public void onCommentTemplatePicked(int position) {
        // If the first load has not finished, a pick yields an empty comment.
        String newComment = mComments != null ? mComments.get(position) : "";
        mView.setComment(newComment);
        onCloseButtonClicked();
    }

    @Override
    public void onTextChanged() {
        // Brings the clear button back after a clear has hidden it.
        mView.showClearButton();
    }

    @Override
    public void onUpButtonClicked() {

    }

}
