/*
 * Caches one open database per guide, keyed by the file's absolute path, and hands out its
 * greenDAO DaoSession. get opens, and if needed creates, a database on first use. delete closes
 * it, forgets it and removes the file, so the next get starts afresh. Both are synchronized on the
 * class, so an open and a delete cannot interleave.
 */
package com.sydato.persistence.guideset.guide;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydato.persistence.guide.DaoSession;

import org.greenrobot.greendao.database.StandardDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** A guide's own SQLite database (one file a guide), opened once and shared. */
public class GuideDatabase {

    /**
     * Each database stays here, open, until delete removes it.
     */
    private static final Map<String, GuideDatabase> OPEN = new HashMap<>();

    private final SQLiteOpenHelper helper;
    private final DaoSession session;

    private GuideDatabase(Context context, File file) {
        // The application context keeps the helper from holding on to an activity. Version 1 means
        // onCreate runs only for a new file.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), file.getAbsolutePath(), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // false: the file is new, so the tables are created without IF NOT EXISTS.
                DaoSession.createAllTables(new StandardDatabase(db), false);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening the writable database here runs onCreate right away, so the session always sees
        // the tables.
        session = new DaoSession(new StandardDatabase(helper.getWritableDatabase()));
    }

    public static synchronized GuideDatabase get(Context context, int guideId) {
        File file = file(context, guideId);
        GuideDatabase database = OPEN.get(file.getAbsolutePath());
        if (database == null) {
            database = new GuideDatabase(context, file);
            // Stored under the same path key that delete removes it by.
            OPEN.put(file.getAbsolutePath(), database);
        }
        return database;
    }

    /** Closes the guide's database and deletes its file, so the next get starts an empty one. */
    public static synchronized void delete(Context context, int guideId) {
        File file = file(context, guideId);
        GuideDatabase database = OPEN.remove(file.getAbsolutePath());
        if (database != null) {
            // The connection is closed before the file goes, so a later get opens a new file
            // rather than handing back a connection to the deleted one.
            database.helper.close();
        }
        // deleteDatabase also removes SQLite's journal files, and it runs even when this database
        // was never opened here.
        SQLiteDatabase.deleteDatabase(file);
    }

    private static File file(Context context, int guideId) {
        // Guide 7, for example, uses guide_7.db in the app's database directory.
        return context.getDatabasePath("guide_" + guideId + ".db");
    }

    public DaoSession getSession() {
        return session;
    }
}
