/*
 * Drives a two-step phone sign-up. It checks and normalizes a phone number, asks the interactor
 * for an SMS key, then sends the entered code to get activation data, stores the user key in Prefs
 * and marks the app as authenticated. Each server result is observed on the Android main thread,
 * and the view is updated there. The number is kept in lastPhoneNumber between steps and is
 * cleared when it fails the check or when the user returns to phone input. A 120-second countdown
 * starts after a successful SMS request and re-enables the send button when it ends.
 */
package ru.meltavan.customerclient.activities.registration

import com.crashlytics.android.Crashlytics

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import ru.meltavan.customerclient.activities.registration.mvp.RegistrationPresenter
import ru.meltavan.customerclient.activities.registration.mvp.RegistrationView
import ru.meltavan.customerclient.domain.interactors.SeDiRegisterApiInteractor
import ru.meltavan.customerclient.presentation.App
import ru.meltavan.customerclient.presentation.utils.Validator
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

class PresenterRegistration(private val view: RegistrationView,
                            private val sediRegistrationApiInteractor: SeDiRegisterApiInteractor)
    : RegistrationPresenter {

    /**
     * Live resend countdown; disposed before a new one starts, on return to phone input and when
     * the view is destroyed.
     */
    private var timerSubscribtion: Disposable? = null
    /**
     * Fixed name sent with every activation code request.
     */
    private val defaultUserName = "User"
    /**
     * Seconds left before a resend is allowed. It is reset to 120 at each timer start and lowered
     * by one on each tick.
     */
    private var resendDuration: Int = 120
    /**
     * Normalized number of the current attempt. When it is empty, the next send reads the input
     * field; when it is set, a resend reuses it and ignores the field.
     */
    private var lastPhoneNumber: String = ""

    override fun onInputTextChanged(text: String) {
        // Exactly four characters submit the code at once, as if the pin button had been pressed.
        if (text.length == 4) {
            onEnterPinCodeButtonClicked()
        }
    }

    override fun onSendSmsButtonClicked() {

        val inputText = view.getInputText()

        // On a resend lastPhoneNumber is still set, so an empty field does not block the request.
        if (inputText.isEmpty() && lastPhoneNumber.isEmpty()) {
            view.showIncorrectPhoneNumberError()
            return
        }

        if (lastPhoneNumber.isEmpty()) {
            lastPhoneNumber = inputText
        }

        // A number without a leading plus gets +7, so 9123456789 becomes +79123456789 and passes
        // the 10 to 15 digit check below.
        if (lastPhoneNumber[0] != '+') {
            lastPhoneNumber = "+7" + lastPhoneNumber
        }

        // Accepts only a plus followed by 10 to 15 digits, so spaces or dashes fail.
        val isNumeric = Validator.Valid("^[+][0-9]{10,15}$", lastPhoneNumber)

        if (isNumeric) {

            view.showProgressBar()
            view.lockButtonWithTimer()

            // The number is stored under USER_PHONE before the server answers.
            Prefs.setValue("USER_PHONE", lastPhoneNumber)
            sediRegistrationApiInteractor.getSmsKey(lastPhoneNumber)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        view.hideProgressBar()
                        view.logFirebaseAnalyticsEvent("registration_input_phone")
                        // A false success flag shows the server message and reopens the button. A
                        // thrown error goes to the second handler, which also reports it to
                        // Crashlytics.
                        if (it.success) {
                            view.setInputText("")
                            view.showPinInput()
                            view.setDescriptionPinCode()
                            view.showClearTextButton()
                            view.lockButtonWithTimer()
                            view.setLastEnteredPhone(lastPhoneNumber)
                            startResendTimer()

                        } else {
                            view.showErrorMessage(it.message)
                            view.unlockButton()
                        }
                    }, {
                        view.hideProgressBar()
                        view.unlockButton()
                        view.showErrorMessage(it.message)
                        Crashlytics.logException(it)
                    })
        } else {
            // forget the rejected number so the next input is taken
            lastPhoneNumber = ""
            view.showIncorrectPhoneNumberError()
        }
    }

    override fun onEnterPinCodeButtonClicked() {

        val inputText = view.getInputText()
        view.showProgressBar()

        // The field text is sent as the code. On success the returned user key is saved and
        // loginInfo is set before the profile screen opens.
        sediRegistrationApiInteractor.getActivationCode(inputText, defaultUserName)
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
            view.hideProgressBar()
            view.logFirebaseAnalyticsEvent("registration_input_sms_key")
            Prefs.setValue("USER_AUTH_KEY", it.userKey)
            App.IsAuth = true
            App.authManager.loginInfo = it
            view.startProfileActivity()

        },{
            view.hideProgressBar()
            view.showErrorMessage(it.message)
            Crashlytics.logException(it)

        })
    }

    override fun onReturnToPhoneButtonClicked() {
        timerSubscribtion?.dispose()
        view.showPhoneInput()
        // drop the "+7" prefix added before sending
        view.setInputText(lastPhoneNumber.substring(2))
        view.setDescriptionPhone()
        view.unlockButton()
        view.returnButtonState()
        view.hideClearTextButton()
        lastPhoneNumber = ""
    }

    override fun onDestroy() {
        timerSubscribtion?.dispose()
    }

    private fun startResendTimer() {
        resendDuration = 120

        // Disposing the previous countdown stops two timers from lowering the same counter.
        timerSubscribtion?.dispose()
        // interval emits 0, 1, 2 and so on each second, and takeWhile ends the stream after 120
        // ticks. The counter therefore goes from 119 down to 0, and the button unlocks on the last
        // tick.
        timerSubscribtion = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .takeWhile { it < 120 }
                .subscribe({
                    resendDuration--
                    view.setButtonTimerText(resendDuration)
                    if (resendDuration == 0) {
                        view.unlockButton()
                        view.setButtonResendText()
                    }
                }, {
                    Crashlytics.logException(it)
                    view.showErrorMessage(it.message)
                })
    }
}
