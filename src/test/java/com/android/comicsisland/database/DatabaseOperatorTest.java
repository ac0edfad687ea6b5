/*
 * Writes through both database entry points and reads the same data back. The first test stores a
 * Comic_InfoBean with DatabaseOperator and looks it up by its mid. The second test puts a row into
 * SEARCH_COLLECTION through DatabaseHelper and finds it with a parameterised query.
 */
package com.android.comicsisland.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.comicsisland.bean.Comic_InfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The database at work for first-commit callers: DatabaseOperator stores a comic's info in Comics.db and reads it
 * back, and DatabaseHelper (the shared access the screens use) writes a row of a table the screens' own SQL names.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseOperatorTest {

    @Test
    public void aStoredComicInfoIsReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // The operator comes from a shared getInstance built on the application context, and it
        // must be opened before any insert or read.
        DatabaseOperator operator = DatabaseOperator.getInstance(context);
        operator.open();
        Comic_InfoBean bean = new Comic_InfoBean();
        bean.setMid(1001);
        bean.setBrief("An island of comics");
        bean.setAuthor("Author A");
        bean.setSubjectname("Adventure");
        bean.setKeyword("island");
        bean.setUpdatedate("2026-12-16");

        // The read is keyed on the same 1001 passed to setMid, so the bean's mid is the key the
        // stored row is found by.
        operator.insertComicInfo(bean);
        Comic_InfoBean stored = operator.getComicInfo(1001);

        assertEquals("An island of comics", stored.getBrief());
        assertEquals("Author A", stored.getAuthor());
        // The check is for membership and not an exact list, so rows that other code left in the
        // table do not fail it.
        assertTrue(operator.getAllComicIds().contains(1001));
    }

    @Test
    public void aSavedSearchIsStoredInTheScreensTable() {
        DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // As with the operator, the helper must be open before insert or rawQuery is called on it.
        helper.open();
        ContentValues values = new ContentValues();
        values.put("URL", "http://m.example/book/1");
        values.put("TYPE", 1);
        values.put("IMAGEPAHT", "/sdcard/cover.png");
        values.put("NAME", "Book one");

        // The assertion takes a positive return from insert as the sign of a successful write.
        assertTrue(helper.insert("SEARCH_COLLECTION", values) > 0);
        // The name is bound through the ? placeholder rather than spliced into the SQL text.
        Cursor cursor = helper.rawQuery("select * from SEARCH_COLLECTION where NAME = ?", new String[] { "Book one" });
        // moveToFirst is false when no row matched, so a lost insert fails here before any column
        // is read.
        assertTrue(cursor.moveToFirst());
        assertEquals("http://m.example/book/1", cursor.getString(cursor.getColumnIndex("URL")));
        cursor.close();
    }
}
