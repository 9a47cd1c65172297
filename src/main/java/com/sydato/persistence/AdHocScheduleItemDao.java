/*
 * Maps AdHocScheduleItem to its SQLite table for the base AbstractDao, keyed by the Long id in
 * "_id". It creates and drops the table, binds an entity's fields to statement slots in column
 * order, reads a cursor row back into an entity, and writes the inserted row id into the entity.
 * Property ordinals, statement indices minus one and cursor offsets all follow the same column
 * order, so a column added or moved must change in all four places together. attachEntity hands
 * the session to each entity so that it can load its guests.
 */
package com.sydato.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "AD_HOC_SCHEDULE_ITEM" (greenDAO style).
 */
public class AdHocScheduleItemDao extends AbstractDao<AdHocScheduleItem, Long> {

    /**
     * The table name that createTable and dropTable spell out again in their SQL.
     */
    public static final String TABLENAME = "AD_HOC_SCHEDULE_ITEM";

    /** Properties of entity AdHocScheduleItem; they name the columns for queries. */
    public static class Properties {
        /**
         * The ordinal of each property is its column position in the CREATE statement and its
         * offset from the start of the cursor row. Only Id is the primary key, and it maps to the
         * "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ClientId = new Property(1, String.class, "clientId", false, "CLIENT_ID");
        public final static Property UserId = new Property(2, Integer.class, "userId", false, "USER_ID");
        public final static Property GuideId = new Property(3, int.class, "guideId", false, "GUIDE_ID");
        public final static Property ProductIdentifier = new Property(4, String.class, "productIdentifier", false, "PRODUCT_IDENTIFIER");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property AllDay = new Property(7, boolean.class, "allDay", false, "ALL_DAY");
        public final static Property StartTime = new Property(8, Date.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(9, Date.class, "endTime", false, "END_TIME");
        public final static Property ReminderMinutesBefore = new Property(10, int.class, "reminderMinutesBefore", false, "REMINDER_MINUTES_BEFORE");
        public final static Property ExternalLink = new Property(11, String.class, "externalLink", false, "EXTERNAL_LINK");
        public final static Property Hidden = new Property(12, boolean.class, "hidden", false, "HIDDEN");
        public final static Property BuilderId = new Property(13, Long.class, "builderId", false, "BUILDER_ID");
        public final static Property MeetingId = new Property(14, Long.class, "meetingId", false, "MEETING_ID");
        public final static Property LocationId = new Property(15, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property LocationName = new Property(16, String.class, "locationName", false, "LOCATION_NAME");
        public final static Property LocationDescription = new Property(17, String.class, "locationDescription", false, "LOCATION_DESCRIPTION");
        public final static Property Edited = new Property(18, boolean.class, "edited", false, "EDITED");
        public final static Property Received = new Property(19, Date.class, "received", false, "RECEIVED");
    }

    /**
     * Null when the one-argument constructor is used; entities attached then get a null session
     * and cannot load their guests.
     */
    private ScheduleDaoSession daoSession;

    public AdHocScheduleItemDao(DaoConfig config) {
        super(config);
    }

    public AdHocScheduleItemDao(DaoConfig config, ScheduleDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, creating a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns for primitive fields are NOT NULL and boxed ones allow NULL. AUTOINCREMENT keeps
        // a deleted row's id from being given out again.
        db.execSQL("CREATE TABLE " + constraint + "\"AD_HOC_SCHEDULE_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CLIENT_ID\" TEXT," +
                "\"USER_ID\" INTEGER," +
                "\"GUIDE_ID\" INTEGER NOT NULL ," +
                "\"PRODUCT_IDENTIFIER\" TEXT," +
                "\"TITLE\" TEXT," +
                "\"DESCRIPTION\" TEXT," +
                "\"ALL_DAY\" INTEGER NOT NULL ," +
                "\"START_TIME\" INTEGER," +
                "\"END_TIME\" INTEGER," +
                "\"REMINDER_MINUTES_BEFORE\" INTEGER NOT NULL ," +
                "\"EXTERNAL_LINK\" TEXT," +
                "\"HIDDEN\" INTEGER NOT NULL ," +
                "\"BUILDER_ID\" INTEGER," +
                "\"MEETING_ID\" INTEGER," +
                "\"LOCATION_ID\" INTEGER," +
                "\"LOCATION_NAME\" TEXT," +
                "\"LOCATION_DESCRIPTION\" TEXT," +
                "\"EDITED\" INTEGER NOT NULL ," +
                "\"RECEIVED\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a missing table does nothing instead of failing.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_HOC_SCHEDULE_ITEM\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AdHocScheduleItem entity) {
        // Clears the slots first because the null-skipping helpers leave a slot untouched, so a
        // null field binds as NULL and not as the previous entity's value.
        stmt.clearBindings();
        // Statement indices start at 1, one more than each property's ordinal.
        bindLong(stmt, 1, entity.getId());
        bindString(stmt, 2, entity.getClientId());
        // Widens the boxed Integer to Long and keeps null as null, so the slot stays NULL.
        bindLong(stmt, 3, entity.getUserId() == null ? null : entity.getUserId().longValue());
        stmt.bindLong(4, entity.getGuideId());
        bindString(stmt, 5, entity.getProductIdentifier());
        bindString(stmt, 6, entity.getTitle());
        bindString(stmt, 7, entity.getDescription());
        // Booleans go in as 1 or 0 and are read back as nonzero means true.
        stmt.bindLong(8, entity.getAllDay() ? 1L : 0L);
        // Dates go in as epoch milliseconds, so Date(0) is stored as 0 and read back as Date(0).
        bindDate(stmt, 9, entity.getStartTime());
        bindDate(stmt, 10, entity.getEndTime());
        stmt.bindLong(11, entity.getReminderMinutesBefore());
        // getExternalLink never returns null, so an item with no link stores "" rather than NULL,
        // and reading the row back gives "".
        bindString(stmt, 12, entity.getExternalLink());
        stmt.bindLong(13, entity.getHidden() ? 1L : 0L);
        bindLong(stmt, 14, entity.getBuilderId());
        bindLong(stmt, 15, entity.getMeetingId());
        bindLong(stmt, 16, entity.getLocationId());
        bindString(stmt, 17, entity.getLocationName());
        bindString(stmt, 18, entity.getLocationDescription());
        stmt.bindLong(19, entity.getEdited() ? 1L : 0L);
        bindDate(stmt, 20, entity.getReceived());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AdHocScheduleItem entity) {
        // Wraps the platform statement so both statement kinds share the one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Leaves the slot unbound on null, relying on clearBindings above to make it NULL.
     */
    private static void bindLong(DatabaseStatement stmt, int index, Long value) {
        if (value != null) {
            stmt.bindLong(index, value);
        }
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    private static void bindDate(DatabaseStatement stmt, int index, Date value) {
        if (value != null) {
            stmt.bindLong(index, value.getTime());
        }
    }

    @Override
    protected final void attachEntity(AdHocScheduleItem entity) {
        super.attachEntity(entity);
        // Gives each loaded or inserted entity the session that getGuestList needs.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key gives null rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public AdHocScheduleItem readEntity(Cursor cursor, int offset) {
        AdHocScheduleItem entity = new AdHocScheduleItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AdHocScheduleItem entity, int offset) {
        // The offset marks where this entity's columns begin in the cursor, so each column is read
        // at offset plus its ordinal, for example RECEIVED at offset + 19.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setClientId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        // Primitive columns are read directly, with no NULL check, because the table declares them
        // NOT NULL.
        entity.setGuideId(cursor.getInt(offset + 3));
        entity.setProductIdentifier(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Reads the 1 or 0 written by bindValues back as true or false.
        entity.setAllDay(cursor.getShort(offset + 7) != 0);
        entity.setStartTime(cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)));
        entity.setEndTime(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
        entity.setReminderMinutesBefore(cursor.getInt(offset + 10));
        entity.setExternalLink(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHidden(cursor.getShort(offset + 12) != 0);
        entity.setBuilderId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setMeetingId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setLocationId(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setLocationName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setLocationDescription(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setEdited(cursor.getShort(offset + 18) != 0);
        entity.setReceived(cursor.isNull(offset + 19) ? null : new Date(cursor.getLong(offset + 19)));
    }

    @Override
    protected final Long updateKeyAfterInsert(AdHocScheduleItem entity, long rowId) {
        // Writes the new row id into the entity, so hasKey is true afterwards and later saves
        // address this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AdHocScheduleItem entity) {
        // A null entity gives a null key instead of failing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(AdHocScheduleItem entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base DAO that stored rows can be updated from an entity.
        return true;
    }
}
