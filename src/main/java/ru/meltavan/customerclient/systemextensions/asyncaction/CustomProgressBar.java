package ru.meltavan.customerclient.systemextensions.asyncaction;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a spinning progress indicator and a message, shown while a request runs. The
 * style gives its look; gravity places it on the screen (Gravity.BOTTOM = 80 for the bottom).
 */
public class CustomProgressBar extends Dialog
{
    public CustomProgressBar(Context context, int style, int messageRes, int gravity)
    {
        super(context, style);

        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        layout.addView(new ProgressBar(context));

        TextView message = new TextView(context);
        message.setText(messageRes);
        message.setPadding(padding, 0, 0, 0);
        layout.addView(message);

        setContentView(layout);
        getWindow().setGravity(gravity);
    }
}
