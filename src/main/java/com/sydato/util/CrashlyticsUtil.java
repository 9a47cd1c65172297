/*
 * Records a recovered database failure through CrashLogger, tagging it with the guide, the event
 * and the database file's path.
 */
package com.sydato.util;

import com.sydato.crashlogger.CrashLogger;

import org.greenrobot.greendao.database.Database;

/** Reports faults that the app recovers from. */
public final class CrashlyticsUtil {

    private CrashlyticsUtil() {
    }

    /** Reports a damaged guide database, with the guide and the event it concerns. */
    public static void sendDatabaseDebugReportForEvent(Database database, Exception exception, long guideId, long eventId) {
        // The path is empty when the raw database is not the platform SQLiteDatabase. The entry is
        // set before the exception is logged, so it is already in place then.
        String path = database.getRawDatabase() instanceof android.database.sqlite.SQLiteDatabase
                ? ((android.database.sqlite.SQLiteDatabase) database.getRawDatabase()).getPath() : "";
        CrashLogger.setString("DATABASE", "guide " + guideId + ", event " + eventId + ", " + path);
        CrashLogger.logException(exception);
    }
}
