package ru.meltavan.customerclient.systemextensions.messagebox;

/**
 * Receives the button a MessageBox user pressed. Both methods do nothing unless overridden, so a
 * caller overrides only the buttons it cares about.
 */
public class UserChoiseListener
{
    /**
     * The OK (positive) button was pressed.
     */
    public void OnOkClick()
    {
    }

    /**
     * The cancel (negative) button was pressed.
     */
    public void onCancelClick()
    {
    }
}
