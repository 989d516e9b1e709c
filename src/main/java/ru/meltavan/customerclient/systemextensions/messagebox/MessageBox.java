package ru.meltavan.customerclient.systemextensions.messagebox;

import android.app.AlertDialog;
import android.content.Context;

import ru.meltavan.customer.prize.R;

/**
 * Shows a message in a dialog that stays until one of its buttons is pressed; the button pressed
 * is reported to a UserChoiseListener.
 */
public class MessageBox
{
    /**
     * The message alone, with an OK button.
     */
    public static void show(Context context, String message)
    {
        show(context, message, null, new UserChoiseListener(), false, new int[]{R.string.ok});
    }

    /**
     * Texts from string resources. A titleRes of -1 shows no title. buttonsRes holds the OK text
     * and, when showCancel is set, the cancel text.
     */
    public static void show(Context context, int messageRes, int titleRes, UserChoiseListener listener,
                            boolean showCancel, int... buttonsRes)
    {
        show(context, context.getString(messageRes), titleRes == -1 ? null : context.getString(titleRes),
                listener, showCancel, buttonsRes);
    }

    public static void show(Context context, String message, String title, UserChoiseListener listener,
                            boolean showCancel, int okRes, int cancelRes)
    {
        show(context, message, title, listener, showCancel, new int[]{okRes, cancelRes});
    }

    /**
     * A null title shows none. buttonsRes[0] labels the OK button; buttonsRes[1] labels the
     * cancel button, which is shown only when showCancel is set.
     */
    public static void show(Context context, String message, String title, UserChoiseListener listener,
                            boolean showCancel, int[] buttonsRes)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonsRes[0], (dialog, which) -> listener.OnOkClick());

        if (title != null)
            builder.setTitle(title);

        if (showCancel)
            builder.setNegativeButton(buttonsRes[1], (dialog, which) -> listener.onCancelClick());

        builder.show();
    }
}
