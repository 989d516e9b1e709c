/*
 * Declares what a presenter can ask of the comment screen: toggle the clear button, read, set or
 * clear text, show a comment list, and close.
 */
package ru.meltavan.customerclient.activities.orderdetails.fragment.mvp;

import java.util.ArrayList;

public interface OrderDetailCommentView {

    void showClearButton();

    void hideClearButton();

    void clearComment();

    void closeView();

    String getComment();

    void setComment(String comment);

    void viewComments(ArrayList<String> commentList);

    void showEmptyCommentMessage();
}
