/*
 * Checks that DatabaseHelper stores a saved item as its Gson JSON.
 */
package ru.meltavan.customerclient.data.database;

import android.database.Cursor;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    @Test
    public void savedTemplateComesBackAsItsJson() {
        DatabaseHelper<String> db = new DatabaseHelper<>(RuntimeEnvironment.getApplication(), "comment_templates", 1, new Gson());
        db.save("Подъезд со двора");
        Cursor cursor = db.getCursor();
        // Gson writes a String as a JSON string literal, so the data column holds the text inside
        // double quotes.
        assertEquals("\"Подъезд со двора\"", cursor.getString(cursor.getColumnIndex(DatabaseHelper.Companion.getKEY_DATA())));
        cursor.close();
    }
}
