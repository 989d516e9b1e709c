package ru.meltavan.customerclient.presentation.utils;

import java.util.regex.Pattern;

public class Validator
{
    /**
     * True when the whole value matches regex; a null value never matches.
     * <p>
     * On Android, character classes such as \w take in all Unicode letters (Cyrillic names pass),
     * and Android refuses the UNICODE_CHARACTER_CLASS flag. A desktop JVM, where the app runs
     * under Robolectric, needs that flag for the same result.
     */
    public static boolean Valid(String regex, String value)
    {
        if (value == null)
            return false;

        Pattern pattern;
        try
        {
            pattern = Pattern.compile(regex, Pattern.UNICODE_CHARACTER_CLASS);
        }
        catch (IllegalArgumentException e)
        {
            pattern = Pattern.compile(regex);
        }
        return pattern.matcher(value).matches();
    }
}
