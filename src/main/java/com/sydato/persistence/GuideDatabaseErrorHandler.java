/*
 * Runs SQLite's quick integrity check on a guide database. When the database is damaged, it finds
 * which downloaded guide owns it and removes that guide from the guide set. Call isCorrupted
 * first. resolveCorruption then matches the database either by being the very object the guide's
 * session uses, or by its file name.
 */
package com.sydato.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.guideset.guide.Guide;

import org.greenrobot.greendao.database.Database;

import java.io.File;

/**
 * Finds a damaged guide database and repairs it: the guide is removed, so that it is downloaded
 * again. The alarm receiver class is the one that shows the guide's event alerts.
 */
public class GuideDatabaseErrorHandler {

    private final Context context;
    private final Class<?> alarmReceiver;

    private GuideDatabaseErrorHandler(Context context, Class<?> alarmReceiver) {
        this.context = context;
        this.alarmReceiver = alarmReceiver;
    }

    public static GuideDatabaseErrorHandler newInstance(Context context, Class<?> alarmReceiver) {
        return new GuideDatabaseErrorHandler(context, alarmReceiver);
    }

    public boolean isCorrupted(Database database) {
        try (Cursor cursor = database.rawQuery("PRAGMA quick_check", null)) {
            // A healthy database returns one row reading "ok". An empty result, or any other first
            // row (which describes a problem), counts as damage.
            return !cursor.moveToFirst() || !"ok".equalsIgnoreCase(cursor.getString(0));
        } catch (SQLiteException e) {
            // A database too damaged to run the check at all also counts as damaged.
            return true;
        }
    }

    public void resolveCorruption(Database database) {
        String path = ((SQLiteDatabase) database.getRawDatabase()).getPath();
        for (Guide guide : GuideSet.get().getDownloaded()) {
            // The identity test catches the database that the guide's session holds. The name test
            // catches another handle on the same file; for example, guide id 42 matches
            // "guide_42.db". Only the first matching guide is removed, and when nothing matches
            // the set stays as it is.
            if (guide.getDatabase(context).getSession().getDatabase() == database
                    || new File(path).getName().equals("guide_" + guide.getGuideId() + ".db")) {
                GuideSet.get().remove(guide.getGuideId());
                return;
            }
        }
    }
}
