package ru.meltavan.customerclient.presentation.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's built-in faces (DEFAULT, MONOSPACE, SERIF, SANS_SERIF) with a font
 * from the app's assets, so text that uses that face is drawn with the app's font.
 */
public final class FontsOverride
{
    /**
     * typefaceField names the static Typeface field to replace; fontAsset is the font's path
     * under assets, e.g. "font/maxima.otf". If the field cannot be set, the failure is printed
     * and the face is left as it was.
     */
    public static void setDefaultFont(Context context, String typefaceField, String fontAsset)
    {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAsset);
        try
        {
            Field field = Typeface.class.getDeclaredField(typefaceField);
            field.setAccessible(true);
            field.set(null, typeface);
        }
        catch (NoSuchFieldException | IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }
}
