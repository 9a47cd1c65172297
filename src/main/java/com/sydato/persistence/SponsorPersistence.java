/*
 * Reads how many sponsor packages a guide has from the SPONSOR_PACKAGE table, through the guide's
 * database session. createTable defines that table for whoever sets up the guide database.
 */
package com.sydato.persistence;

import android.database.Cursor;

import com.sydato.persistence.guide.DaoSession;

import org.greenrobot.greendao.database.Database;

/** A guide's sponsor packages (table SPONSOR_PACKAGE of its database). */
public class SponsorPersistence {

    private final DaoSession session;

    public SponsorPersistence(DaoSession session) {
        this.session = session;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"SPONSOR_PACKAGE\" ("
                + "\"_id\" INTEGER PRIMARY KEY,"
                + "\"GUIDE_ID\" INTEGER NOT NULL,"
                + "\"NAME\" TEXT);");
    }

    /** How many sponsor packages the guide has. */
    public long size(long guideId) {
        try (Cursor cursor = session.getDatabase().rawQuery(
                "SELECT COUNT(*) FROM \"SPONSOR_PACKAGE\" WHERE \"GUIDE_ID\" = ?", new String[]{String.valueOf(guideId)})) {
            // COUNT(*) always returns one row, so 0 is only a fallback for an empty cursor.
            // try-with-resources closes the cursor on every path.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }
}
