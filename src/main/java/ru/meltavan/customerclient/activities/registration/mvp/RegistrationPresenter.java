package ru.meltavan.customerclient.activities.registration.mvp;

/**
 * Callbacks the registration view forwards to its presenter: input text changes and the return,
 * pin-code and send-SMS buttons.
 */
public interface RegistrationPresenter {

    /**
     * Вызывается сигнал возврата на предудущий экран ввода номера телефона
     */
    void onReturnToPhoneButtonClicked();

    /**
     * Обязательный колбэк от вью на изменение текста в строке
     */
    void onInputTextChanged(String currentText);

    /**
     * Обязательный колбэк от вью на нажатие на кнопку подтверждения пин-кода
     */
    void onEnterPinCodeButtonClicked();

    /**
     * Обязательный колбэк от вью на нажатие на кнопку отправки смс с подтверждением
     */
    void onSendSmsButtonClicked();

    /**
     * Колбэк от вью на её уничтожение
     */
    void onDestroy();

}
