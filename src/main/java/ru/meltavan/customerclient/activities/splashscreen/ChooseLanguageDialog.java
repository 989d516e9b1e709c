/*
 * Builds a language picker as a list dialog and reports the chosen language code to an optional
 * listener. The labels and the codes come from two separate string arrays that are matched by
 * position.
 */
package ru.meltavan.customerclient.activities.splashscreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import ru.meltavan.customer.prize.R;

public class ChooseLanguageDialog extends DialogFragment
{
    @FunctionalInterface
    public interface ChooseLanguageDialogListener
    {
        void onLanguageSelected(String selectedCode);
    }

    private ChooseLanguageDialogListener mListener;
    public void setListener(ChooseLanguageDialogListener listener) { this.mListener = listener; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Codes are read at creation and indexed by the clicked row, so R.array.LanguagesValues
        // must list its entries in the same order as R.array.Languages, with at least as many
        // entries.
        String[] codes = getActivity().getResources().getStringArray(R.array.LanguagesValues);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.settings_language)
               .setItems(R.array.Languages, (DialogInterface dialog, int index) -> {

            if(mListener != null)
                mListener.onLanguageSelected(codes[index]);
        });

        return builder.create();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }


}
