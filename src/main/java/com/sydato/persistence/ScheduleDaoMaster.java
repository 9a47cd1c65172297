/*
 * Sets up the schedule database for greenDAO. The static create and drop methods run each DAO's
 * table statement. The constructor registers the DAO classes so that their configs exist, and
 * newSession builds a ScheduleDaoSession from those configs. OpenHelper creates the tables in a
 * new database and, when the schema version changes, drops and recreates them.
 */
package com.sydato.persistence;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2) of the schedule database, which keeps what the user adds to
 * guides (personal meetings, their guests, and the user's meeting invitations); greenDAO style.
 */
public class ScheduleDaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes existing databases go through onUpgrade, which deletes all stored
     * meetings, guests and invitations.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AdHocScheduleItemDao.createTable(db, ifNotExists);
        AdHocScheduleItemGuestDao.createTable(db, ifNotExists);
        MeetingInvitationDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AdHocScheduleItemDao.dropTable(db, ifExists);
        AdHocScheduleItemGuestDao.dropTable(db, ifExists);
        MeetingInvitationDao.dropTable(db, ifExists);
    }

    public ScheduleDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Every DAO that ScheduleDaoSession builds must be registered here. The session clones the
        // config it takes from daoConfigMap, so a missing entry fails there with
        // NullPointerException.
        registerDaoClass(AdHocScheduleItemDao.class);
        registerDaoClass(AdHocScheduleItemGuestDao.class);
        registerDaoClass(MeetingInvitationDao.class);
    }

    public ScheduleDaoSession newSession() {
        // The default session uses session identity scope: loading the same row twice in one
        // session returns the same object.
        return new ScheduleDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public ScheduleDaoSession newSession(IdentityScopeType type) {
        return new ScheduleDaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables on first open; an upgrade drops and recreates them. */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // With ifExists true, the drop succeeds even when a table was never created. onCreate
            // then makes the tables again empty, with no data carried over.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
