package com.sydato.persistence;

import android.content.Context;

/**
 * Opens the schedule database ("schedule.db") once per application and hands out its session.
 */
public final class SchedulePersistence {

    private static Context openedFor;
    private static DaoSession session;

    private SchedulePersistence() {
    }

    public static synchronized DaoSession getSession(Context context) {
        Context application = context.getApplicationContext();
        if (session == null || openedFor != application) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(application, "schedule.db");
            session = new DaoMaster(helper.getWritableDb()).newSession();
            openedFor = application;
        }
        return session;
    }
}
