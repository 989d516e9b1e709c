/*
 * Runs the two-step sign-in screen: the user enters a phone number, then a four-digit SMS code, in
 * one masked input field. The activity builds the registration interactor and presenter, forwards
 * button clicks and a completed code to the presenter, and implements RegistrationView so the
 * presenter can switch modes, drive the send button, show progress or errors and open the profile
 * screen. The field's tag ("phone" or "key") and whether mTextWatcher is attached track the
 * current mode. The presenter is created in onCreate before any listener is set, and its onDestroy
 * runs after the activity's own teardown.
 */
package ru.meltavan.customerclient.activities.registration

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.firebase.analytics.FirebaseAnalytics

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.BaseActivity
import ru.meltavan.customerclient.activities.profile.ProfileActivity
import ru.meltavan.customerclient.activities.registration.mvp.RegistrationPresenter
import ru.meltavan.customerclient.activities.registration.mvp.RegistrationView
import ru.meltavan.customerclient.data.network.apiproviders.SeDiRegistrationApiProvider
import ru.meltavan.customerclient.domain.interactors.SeDiRegisterApiInteractor
import ru.meltavan.customerclient.presentation.utils.AnimationsHelper
import ru.meltavan.customerclient.presentation.utils.DialogFartory
import ru.meltavan.customerclient.presentation.utils.maskedEditText.MaskedEditText
import ru.meltavan.customerclient.systemextensions.asyncaction.CustomProgressBar
import ru.meltavan.customerclient.systemextensions.systemmanager.Device
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

class Registration : BaseActivity(), RegistrationView {
    private lateinit var presenter: RegistrationPresenter
    private lateinit var phoneListener: View.OnClickListener
    /**
     * Set by the first Back press and cleared 2000 ms later. A second press while it is true
     * really exits.
     */
    private var doubleBackToExitPressedOnce: Boolean = false
    /**
     * Attached to the input only in PIN mode, so phone digits never trigger the four-character
     * check.
     */
    private lateinit var mTextWatcher: TextWatcher
    private lateinit var customProgressBar: CustomProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.registration)

        // A new API provider, and from it an interactor, is built for each activity instance. The
        // locale comes from Prefs and the API key from a string resource.
        val sediRegistrationApiProvider = SeDiRegistrationApiProvider()
        val sediRegistrationApi = sediRegistrationApiProvider.sediRegistrationApi
        val cookiesInterceptor = sediRegistrationApiProvider.cookiesInterceptor
        val localeCode = Prefs.getString("LOCALE_CODE")
        val apiKey = getString(R.string.apiKey)
        val deviceInfo = Device.getInfo(this)

        val interactor = SeDiRegisterApiInteractor(sediRegistrationApi, cookiesInterceptor, localeCode, apiKey, deviceInfo)
        presenter = PresenterRegistration(this, interactor)

        // Starts in phone mode to match showPhoneInput. No text watcher is attached yet.
        findViewById<MaskedEditText>(R.id.etInput).tag = "phone"
        findViewById<MaskedEditText>(R.id.etInput).requestFocus()

        // Показываем надпись логотипа если установлена соответствующая настройка
        if (resources.getBoolean(R.bool.showLogoText) != false) {
            findViewById<TextView>(R.id.tvLogoText).visibility = View.VISIBLE
        }

        // Обработчик кнопки
        phoneListener = View.OnClickListener {
            // One button serves both steps. Every click goes to the presenter without checking the
            // mode, so only lockButtonWithTimer's disabling stops repeated clicks.
            presenter.onSendSmsButtonClicked()
        }

        findViewById<Button>(R.id.btnSend).setOnClickListener(phoneListener)

        findViewById<ImageButton>(R.id.ibReturnToPhone).setOnClickListener({ presenter.onReturnToPhoneButtonClicked() })

        // Created once and reused. showProgressBar and hideProgressBar only show and dismiss this
        // same dialog.
        customProgressBar = CustomProgressBar(this, R.style.ProgressDialog, R.string.registration_send, Gravity.BOTTOM)


        // Вотчер для автоматического вызова перехода следующий тип ввода
        mTextWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Fires once the field holds all four code digits, typed one at a time or pasted.
                if (s.length == 4) {
                    presenter.onInputTextChanged(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is told after super.onDestroy, so it is released on every destruction of
        // the activity, including configuration changes.
        presenter.onDestroy()
    }

    override fun getInputText(): String = findViewById<MaskedEditText>(R.id.etInput).getRawText()

    override fun setInputText(text: String) {
        findViewById<MaskedEditText>(R.id.etInput).setText(text)
    }

    override fun setDescriptionPhone() {
        findViewById<TextView>(R.id.tvDescription).text = getString(R.string.registration_input_phone_number)
    }

    override fun setDescriptionPinCode() {
        findViewById<TextView>(R.id.tvDescription).text = getString(R.string.registration_wait_sms)
    }

    override fun showPhoneInput() {
        // Removed first so that typing a phone number, whose text can pass through length 4, does
        // not fire onInputTextChanged as if it were a code.
        findViewById<MaskedEditText>(R.id.etInput).removeTextChangedListener(mTextWatcher)
        findViewById<MaskedEditText>(R.id.etInput).inputType = InputType.TYPE_CLASS_PHONE       // Перключаем в режим ввода телефона
        findViewById<MaskedEditText>(R.id.etInput).setMask("+7(###)###-##-##")                 // Маска ввода
        // Ten underscores, one per '#' in the mask above (3 + 3 + 2 + 2 = 10 digits).
        findViewById<MaskedEditText>(R.id.etInput).hint = "__________"    // Хинт
        findViewById<MaskedEditText>(R.id.etInput).setKeepHint(true)
        findViewById<Button>(R.id.btnSend).setText(R.string.registration_get_sms)
        findViewById<ImageView>(R.id.ivTextFieldIcon).setImageResource(R.drawable.ic_phone_register)
        findViewById<ImageView>(R.id.ivTextFieldIcon).invalidate()
        // Reset to "phone". showPinInput sets "key", so the tag always reflects the last mode
        // shown.
        findViewById<MaskedEditText>(R.id.etInput).tag = "phone"
        // INVISIBLE rather than GONE keeps the label's space in the layout, so switching modes
        // does not shift the views around it.
        findViewById<TextView>(R.id.tvLastEnteredPhone).visibility = View.INVISIBLE
    }

    override fun showPinInput() {

        findViewById<MaskedEditText>(R.id.etInput).setHint(R.string.registration_sms_input)
        // Any exception while changing hint mode, mask or input type is printed and swallowed. The
        // icon, watcher and tag below are still switched to PIN mode.
        try {
            findViewById<MaskedEditText>(R.id.etInput).setKeepHint(false)
            findViewById<MaskedEditText>(R.id.etInput).setMask("####")                      // маска ввода
            findViewById<MaskedEditText>(R.id.etInput).inputType = InputType.TYPE_CLASS_NUMBER     // перключаем в режим ввода цыфр
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Same label as phone mode. setButtonTimerText or setButtonResendText can overwrite it
        // afterwards.
        findViewById<Button>(R.id.btnSend).setText(R.string.registration_get_sms)
        // Added only in PIN mode, once: each add registers one more listener, and a resend shows
        // the PIN input again without showPhoneInput's removal, so it comes off first.
        findViewById<MaskedEditText>(R.id.etInput).removeTextChangedListener(mTextWatcher)
        findViewById<MaskedEditText>(R.id.etInput).addTextChangedListener(mTextWatcher)
        findViewById<ImageView>(R.id.ivTextFieldIcon).setImageResource(R.drawable.ic_pin_code)
        findViewById<ImageView>(R.id.ivTextFieldIcon).invalidate()
        findViewById<MaskedEditText>(R.id.etInput).tag = "key"
        findViewById<TextView>(R.id.tvLastEnteredPhone).visibility = View.VISIBLE
    }

    override fun lockButtonWithTimer() {
        // Only greys out and disables the button. The countdown text comes from separate
        // setButtonTimerText calls, and unlockButton restores both colour and state.
        findViewById<Button>(R.id.btnSend).setBackgroundColor(ContextCompat.getColor(this, R.color.disabledColor))
        findViewById<Button>(R.id.btnSend).isEnabled = false
    }

    override fun unlockButton() {
        findViewById<Button>(R.id.btnSend).setBackgroundColor(ContextCompat.getColor(this, R.color.accentColor))
        findViewById<Button>(R.id.btnSend).isEnabled = true
    }

    override fun setButtonResendText() {
        findViewById<Button>(R.id.btnSend).setText(R.string.registration_resend)
    }

    override fun setButtonTimerText(count: Int) {
        // No space is inserted between the prefix and the number. For count 30 the label is the
        // resend_after text, then "30", a space, and the seconds text.
        findViewById<Button>(R.id.btnSend).text = String.format("%s%s %s",
                getString(R.string.registration_resend_after),
                count.toString(),
                getString(R.string.all_seconds))
    }

    override fun setLastEnteredPhone(phone: String) {
        findViewById<TextView>(R.id.tvLastEnteredPhone).text = phone
    }

    override fun returnButtonState() {
        // Resets only the label. Colour and enabled state are left as they were and are changed
        // only by unlockButton or lockButtonWithTimer.
        findViewById<Button>(R.id.btnSend).text = getString(R.string.registration_get_sms)
    }

    override fun showClearTextButton() {
        AnimationsHelper.showIn(findViewById<ImageButton>(R.id.ibReturnToPhone), 200)
    }

    override fun hideClearTextButton() {
        AnimationsHelper.hideOut(findViewById<ImageButton>(R.id.ibReturnToPhone), 200)
    }

    override fun showIncorrectPhoneNumberError() {
        // The button handler is empty, so pressing it just closes the dialog.
        DialogFartory.getAlertDialog(this, layoutInflater, getString(R.string.dialog_error),
                getString(R.string.balance_msg_incorrect_phone),
                { dialogInterface, i -> }, null, DialogFartory.DialogType.error).show()
    }

    override fun showProgressBar() {
        customProgressBar.show()
    }

    override fun hideProgressBar() {
        customProgressBar.dismiss()
    }

    override fun logFirebaseAnalyticsEvent(event: String) {
        // Logs the event name alone, with no parameters bundle.
        FirebaseAnalytics.getInstance(this).logEvent(event, null)
    }

    override fun startProfileActivity() {
        val intent = Intent(this, ProfileActivity::class.java)
        // finish() removes the registration screen from the back stack, so Back from the profile
        // does not return here.
        intent.putExtra("IsRegistration", true)
        this.startActivity(intent)
        finish()
    }

    override fun showErrorMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onBackPressed() {
        // Worked case: a press at 0 s shows the toast, and a press at 1.5 s exits. A press at 2.5
        // s finds the flag already cleared and only shows the toast again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }

        doubleBackToExitPressedOnce = true
        Toast.makeText(this, R.string.toast_msg_double_back_press_to_exit, Toast.LENGTH_SHORT).show()
        // Handler() binds to the calling thread's looper, here the main thread, so the reset runs
        // on the UI thread. The 2000 ms delay matches the exit window above.
        Handler().postDelayed(Runnable { doubleBackToExitPressedOnce = false }, 2000)
    }
}
