/*
 * Lets the user rate a finished order with stars and an optional comment, and sends the rating to
 * the server. onCreate reads the order id from the launching intent and then wires the confirm and
 * cancel buttons. Confirm passes the id, the whole-star rating and the trimmed comment to
 * setOrderRating, which runs the server call on an IO thread behind a progress dialog. A
 * successful reply thanks the user and closes the screen. A refusal or exception shows a message
 * and leaves the screen open for another try, and onDestroy disposes any request still running.
 */
package ru.meltavan.customerclient.activities.rating;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.BaseActivity;
import ru.meltavan.customerclient.data.network.services.WebSocketService;
import ru.meltavan.customerclient.servermanager.ServerManager;
import ru.meltavan.customerclient.systemextensions.asyncaction.CustomProgressBar;

public class RatingActivity extends BaseActivity {

    /**
     * Order id taken from the intent, or -1 when the extra is absent, and -1 stops the rating from
     * being sent.
     */
    private int mActiveOrder;
    private RatingBar rbRating;
    private EditText etComment;
    /**
     * Kept so onDestroy can dispose a pending save; stays null until the first confirm that passes
     * the checks.
     */
    private Disposable ratingSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        Toolbar toolbar = findViewById(ru.meltavan.customer.komfortnoe.R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setTitle(R.string.activity_rating);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //Возлможность добавления рейтинга
        Intent data = getIntent();
        if (!data.hasExtra(WebSocketService.Companion.getSUCCESSFULLY_FININISHED_ORDER())){
            finish(); //TODO: замечание. в эцтой ситуации, возможный перехвод на главную активити было бы логичнее.
        }
        // Falls back to -1 when the extra is missing, which the confirm handler treats as having
        // no order to rate.
        mActiveOrder = data.getIntExtra(WebSocketService.Companion.getSUCCESSFULLY_FININISHED_ORDER(), -1);

        InitUIComponents();
    }

    private void InitUIComponents(){
        rbRating = findViewById(R.id.ratingBar);
        etComment = findViewById(R.id.et_rating_comment);

        Button btnConfirmRating = findViewById(R.id.btn_confirm_rating);
        Button btnCancelRating = findViewById(R.id.btn_cancel_rating);

        btnConfirmRating.setOnClickListener(v -> {
            String comment = etComment.getText().toString().trim();
            // The cast truncates the bar's float, so 3.5 stars are sent as 3, and anything under
            // one star becomes 0, which is never sent.
            int ratingValue = (int)rbRating.getRating();
            //TODO: реализация дополнительного диалогового окошка дял подтверждения не малышей.
            if (ratingValue != 0 && mActiveOrder != -1){
                setOrderRating(String.valueOf(mActiveOrder), ratingValue, comment);
            }
        });
        btnCancelRating.setOnClickListener(v -> finish());
    }

    private void setOrderRating(String mOrderId, int mRatingValue, String mComment) {
        CustomProgressBar customProgressBar = new CustomProgressBar(RatingActivity.this,
                R.style.ProgressDialog, R.string.rating_saving, Gravity.BOTTOM);

        customProgressBar.show();
        // fromCallable defers the blocking server call until subscription and runs it on the IO
        // pool. Results then come back on the main thread, where the toasts and the dialog can be
        // touched.
        ratingSubscription = Observable.fromCallable(() ->
                ServerManager.GetInstance()
                        .setRating(mOrderId, mRatingValue, mComment))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(server -> server.isSuccess())
                // a refusal reaches the error handler below, so the dialog goes and the user is told
                .switchIfEmpty(Observable.error(new Exception(getString(R.string.rating_save_error))))
                .subscribe(result -> {
                            Toast.makeText(RatingActivity.this,
                                    "Спасибо за ваш отзыв!", //TODO: вынести в String, расхардкодить.
                                    Toast.LENGTH_SHORT).show();
                            // The dialog is dismissed in both the success and error branches, so
                            // it never stays up after the request ends.
                            customProgressBar.dismiss();
                            finish();
                        },
                        error -> {Toast.makeText(RatingActivity.this,
                                    error.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                                    // The screen stays open after an error so the user can retry.
                                    // The message shown is either the refusal text or the thrown
                                    // exception's own message.
                                    customProgressBar.dismiss();
                                    });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing drops the callbacks of a save still in flight, so they cannot toast or finish
        // an activity that is already destroyed.
        if (ratingSubscription != null) ratingSubscription.dispose();
    }
}
