/*
 * Keeps one open schedule database and session for the current application context. It opens
 * schedule.db on the first call and reopens it when called with a different application context.
 */
package com.sydato.persistence;

import android.content.Context;

/**
 * Opens the schedule database ("schedule.db") once per application and hands out its session.
 */
public final class SchedulePersistence {

    private static Context openedFor;
    private static ScheduleDaoMaster.OpenHelper helper;
    private static ScheduleDaoSession session;

    private SchedulePersistence() {
    }

    public static synchronized ScheduleDaoSession getSession(Context context) {
        Context application = context.getApplicationContext();
        // For a different application context, the old helper is closed before the new one opens.
        // Sessions handed out earlier then sit on a closed database.
        if (session == null || openedFor != application) {
            if (helper != null) {
                helper.close();
            }
            helper = new ScheduleDaoMaster.OpenHelper(application, "schedule.db");
            session = new ScheduleDaoMaster(helper.getWritableDb()).newSession();
            openedFor = application;
        }
        return session;
    }
}
