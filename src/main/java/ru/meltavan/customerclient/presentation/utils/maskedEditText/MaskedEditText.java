package ru.meltavan.customerclient.presentation.utils.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import ru.meltavan.customer.prize.R;

/**
 * An edit field that shows its input through a mask. In the mask '#' stands for one digit typed
 * by the user and every other character is shown as written: with the mask "+7(###)###-##-##"
 * the digits 9161234567 show as "+7(916)123-45-67". getRawText() gives the typed digits alone.
 * <p>
 * Without keepHint the field shows the mask only up to the last typed digit ("+7(916)12").
 * With keepHint the rest of the mask is shown as well, each '#' not yet typed showing the hint's
 * character at the same place, in the hint colour: the hint "__________" gives
 * "+7(916)12_-__-__". An empty field shows the plain hint.
 * <p>
 * The layout can give the first mask and keepHint as app:mask and app:keep_hint.
 */
public class MaskedEditText extends AppCompatEditText
{
    private static final char DIGIT = '#';

    private String mask = "";
    private boolean keepHint;
    private String rawText = "";
    /**
     * Set while this class rewrites the text, so its own change is not taken as typing.
     */
    private boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        String xmlMask = a.getString(R.styleable.MaskedEditText_mask);
        keepHint = a.getBoolean(R.styleable.MaskedEditText_keep_hint, false);
        a.recycle();
        if (xmlMask != null)
            mask = xmlMask;

        addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (formatting)
                    return;

                // Map the changed span of the shown text onto the typed digits.
                int from = rawIndex(start);
                int to = rawIndex(start + before);
                // Deleting a mask character alone deletes the digit before it.
                if (before > 0 && count == 0 && from == to && from > 0)
                    from--;

                String typed = rawText.substring(0, from) + digits(s.subSequence(start, start + count))
                        + rawText.substring(to);
                rawText = typed.length() > digitPlaces() ? typed.substring(0, digitPlaces()) : typed;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (formatting)
                    return;

                showRawText();
            }
        });
    }

    /**
     * The digits typed into the mask's '#' places, e.g. "9161234567".
     */
    public String getRawText()
    {
        return rawText;
    }

    /**
     * Digits already typed stay, as many as the new mask has places for.
     */
    public void setMask(String mask)
    {
        this.mask = mask;
        if (rawText.length() > digitPlaces())
            rawText = rawText.substring(0, digitPlaces());
        showRawText();
    }

    public void setKeepHint(boolean keepHint)
    {
        this.keepHint = keepHint;
        showRawText();
    }

    /**
     * Rewrites the shown text from the typed digits when it differs, and puts the cursor after
     * the last typed digit.
     */
    private void showRawText()
    {
        SpannableStringBuilder masked = new SpannableStringBuilder();
        int cursor = 0;

        if (!rawText.isEmpty())
        {
            CharSequence hint = getHint();
            int place = 0;
            for (int i = 0; i < mask.length(); i++)
            {
                if (place >= rawText.length() && !keepHint)
                    break;

                char c = mask.charAt(i);
                if (c != DIGIT)
                {
                    masked.append(c);
                }
                else
                {
                    if (place < rawText.length())
                    {
                        masked.append(rawText.charAt(place));
                        cursor = masked.length();
                    }
                    else
                    {
                        masked.append(hint != null && place < hint.length() ? hint.charAt(place) : ' ');
                    }
                    place++;
                }
            }
            if (cursor < masked.length())
                masked.setSpan(new ForegroundColorSpan(getCurrentHintTextColor()), cursor, masked.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Editable text = getText();
        if (text.toString().equals(masked.toString()))
            return;

        formatting = true;
        text.replace(0, text.length(), masked);
        formatting = false;
        setSelection(cursor);
    }

    /**
     * How many typed digits come before position in the shown text.
     */
    private int rawIndex(int position)
    {
        int count = 0;
        for (int i = 0; i < position && i < mask.length(); i++)
        {
            if (mask.charAt(i) == DIGIT)
                count++;
        }
        return Math.min(count, rawText.length());
    }

    /**
     * How many digits the mask takes.
     */
    private int digitPlaces()
    {
        int count = 0;
        for (int i = 0; i < mask.length(); i++)
        {
            if (mask.charAt(i) == DIGIT)
                count++;
        }
        return count;
    }

    private static String digits(CharSequence s)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            if (Character.isDigit(s.charAt(i)))
                sb.append(s.charAt(i));
        }
        return sb.toString();
    }
}
