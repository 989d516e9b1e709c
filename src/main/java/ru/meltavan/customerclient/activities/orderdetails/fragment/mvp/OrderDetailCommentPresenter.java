/*
 * Declares the callbacks a comment-editing screen forwards to its presenter: lifecycle, text
 * edits, button presses, and template picks or removals by list index.
 */
package ru.meltavan.customerclient.activities.orderdetails.fragment.mvp;

public interface OrderDetailCommentPresenter {

    void onActivityCreate();

    void onCloseButtonClicked();

    void onTextChanged();

    void onClearButtonClicked();

    void onUpButtonClicked();

    void onConfirmButtonClicked();

    void onSaveButtonClicked();

    void onCommentTemplatePicked(int index);

    void onRemoveButtonClick(int index);
}
