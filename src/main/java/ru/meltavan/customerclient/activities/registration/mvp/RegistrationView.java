package ru.meltavan.customerclient.activities.registration.mvp;

/**
 * Screen operations the presenter drives. One input line serves for both the phone number and the
 * pin code, and showPhoneInput and showPinInput switch between them.
 */
public interface RegistrationView {

    /**
     * Убрать кнопку очистки строки ввода
     */
    void hideClearTextButton();

    /**
     * Показать кнопку очистки строки ввода пинкода или телефона
     */
    void showClearTextButton();

    /**
     * Показать сообщение об ошибке
     */
    void showErrorMessage(String failureMessage);

    /**
     * Показать строку ввода номера телефона
     */
    void showPhoneInput();

    /**
     * Показать строку ввода пинкода
     */
    void showPinInput();

    /**
     * Установить текст на кнопке-таймере
     */
    void setButtonTimerText(int secondsLeft);

    /**
     * Заблокировать кнопку и запустить таймер
     */
    void lockButtonWithTimer();

    /**
     * Вернуть состояние кнопки по умолчанию
     */
    void returnButtonState();

    /**
     * Перейти на экран профиля
     */
    void startProfileActivity();

    /**
     * Разблокировать кнопку
     */
    void unlockButton();

    /**
     * Показать ошибку неверного номера телефона
     */
    void showIncorrectPhoneNumberError();

    /**
     * Записать событие в Firebase Analytics
     */
    void logFirebaseAnalyticsEvent(String message);

    /**
     * Установить текст в строке ввода
     */
    void setInputText(String text);

    /**
     * Установить на кнопке текст повторной отправки
     */
    void setButtonResendText();

    /**
     * Установить текст в строку описания при вводе телефона
     */
    void setDescriptionPhone();

    /**
     * Установить текст в строку описания при вводе пинкода
     */
    void setDescriptionPinCode();

    /**
     * Сохранить в строке ввода последний введённый номер телефона
     */
    void setLastEnteredPhone(String phoneNum);

    /**
     * Получить текст, введенный в строке ввода
     */
    String getInputText();

    /**
     * Показать прогресс-бар
     */
    void showProgressBar();

    /**
     * Убрать прогресс-бар
     */
    void hideProgressBar();
}
