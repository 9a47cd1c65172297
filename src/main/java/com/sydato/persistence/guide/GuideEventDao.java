/*
 * Maps GuideEvent objects to the GUIDE_EVENT table for greenDAO. createTable, Properties,
 * bindValues and readEntity all follow one fixed order of fourteen columns, id first and video
 * address last. Ordinal n in Properties is cursor offset plus n when reading and bind index n plus
 * 1 when writing, so all four must change together. Booleans go in as 1 or 0 and come back true
 * for any nonzero value. Nullable values are left unbound so they store NULL.
 */
package com.sydato.persistence.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** Table GUIDE_EVENT of a guide's database: the schedule's sessions. */
public class GuideEventDao extends AbstractDao<GuideEvent, Long> {

    public static final String TABLENAME = "GUIDE_EVENT";

    public static class Properties {
        /**
         * Primitive booleans map to NOT NULL columns. Long, Integer and String properties map to
         * nullable ones, except StartTime, which the table requires.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public static final Property StartTime = new Property(3, String.class, "startTime", false, "START_TIME");
        public static final Property EndTime = new Property(4, String.class, "endTime", false, "END_TIME");
        public static final Property AllDay = new Property(5, boolean.class, "allDay", false, "ALL_DAY");
        public static final Property AllowAdd = new Property(6, boolean.class, "allowAdd", false, "ALLOW_ADD");
        public static final Property LocationId = new Property(7, Long.class, "locationId", false, "LOCATION_ID");
        public static final Property TrackIds = new Property(8, String.class, "trackIds", false, "TRACK_IDS");
        public static final Property RegistrationRequired = new Property(9, boolean.class, "registrationRequired", false, "REGISTRATION_REQUIRED");
        public static final Property RegistrationOpens = new Property(10, String.class, "registrationOpens", false, "REGISTRATION_OPENS");
        public static final Property SpotsRemaining = new Property(11, Integer.class, "spotsRemaining", false, "SPOTS_REMAINING");
        public static final Property Waitlist = new Property(12, boolean.class, "waitlist", false, "WAITLIST");
        public static final Property VideoUrl = new Property(13, String.class, "videoUrl", false, "VIDEO_URL");
    }

    public GuideEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true leaves an existing table alone. The DEFAULTs apply only to rows
        // inserted without those columns. bindValues always binds every boolean, so the defaults
        // never take effect for rows written through this DAO.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"GUIDE_EVENT\" ("
                + "\"_id\" INTEGER PRIMARY KEY,"
                + "\"NAME\" TEXT,"
                + "\"DESCRIPTION\" TEXT,"
                + "\"START_TIME\" TEXT NOT NULL,"
                + "\"END_TIME\" TEXT,"
                + "\"ALL_DAY\" INTEGER NOT NULL DEFAULT 0,"
                + "\"ALLOW_ADD\" INTEGER NOT NULL DEFAULT 1,"
                + "\"LOCATION_ID\" INTEGER,"
                + "\"TRACK_IDS\" TEXT,"
                + "\"REGISTRATION_REQUIRED\" INTEGER NOT NULL DEFAULT 0,"
                + "\"REGISTRATION_OPENS\" TEXT,"
                + "\"SPOTS_REMAINING\" INTEGER,"
                + "\"WAITLIST\" INTEGER NOT NULL DEFAULT 0,"
                + "\"VIDEO_URL\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, GuideEvent entity) {
        // The statement is reused between entities, so clearing stops a null field from inheriting
        // the previous entity's value.
        stmt.clearBindings();
        bindLong(stmt, 1, entity.id);
        bindString(stmt, 2, entity.name);
        bindString(stmt, 3, entity.description);
        // startTime is required. When it is null it is left unbound, and the NOT NULL constraint
        // rejects the insert with an SQLiteConstraintException.
        bindString(stmt, 4, entity.startTime);
        bindString(stmt, 5, entity.endTime);
        // Booleans are always bound, as 1 or 0, so their columns never receive NULL from here.
        stmt.bindLong(6, entity.allDay ? 1 : 0);
        stmt.bindLong(7, entity.allowAdd ? 1 : 0);
        bindLong(stmt, 8, entity.locationId);
        bindString(stmt, 9, entity.trackIds);
        stmt.bindLong(10, entity.registrationRequired ? 1 : 0);
        bindString(stmt, 11, entity.registrationOpens);
        // The Integer is widened to a Long for binding. A null stays null, so a session with no
        // limit keeps NULL rather than 0.
        bindLong(stmt, 12, entity.spotsRemaining == null ? null : entity.spotsRemaining.longValue());
        stmt.bindLong(13, entity.waitlist ? 1 : 0);
        bindString(stmt, 14, entity.videoUrl);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideEvent entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    private static void bindLong(DatabaseStatement stmt, int index, Long value) {
        // Skipping a null keeps the parameter unbound, which SQLite stores as NULL. This relies on
        // clearBindings having run first.
        if (value != null) {
            stmt.bindLong(index, value);
        }
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public GuideEvent readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, at offsets 0 to 13. START_TIME is read without an
        // isNull check because the column is NOT NULL. Booleans are true for any nonzero int.
        // SPOTS_REMAINING stays null when the column is NULL, so "no limit" survives a round trip.
        return new GuideEvent(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.getInt(offset + 5) != 0,
                cursor.getInt(offset + 6) != 0,
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.getInt(offset + 9) != 0,
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11),
                cursor.getInt(offset + 12) != 0,
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    public void readEntity(Cursor cursor, GuideEvent entity, int offset) {
        // Builds a temporary object and copies each field across, so an entity the caller already
        // holds is refreshed in place. A new column needs a copy line here too.
        GuideEvent read = readEntity(cursor, offset);
        entity.id = read.id;
        entity.name = read.name;
        entity.description = read.description;
        entity.startTime = read.startTime;
        entity.endTime = read.endTime;
        entity.allDay = read.allDay;
        entity.allowAdd = read.allowAdd;
        entity.locationId = read.locationId;
        entity.trackIds = read.trackIds;
        entity.registrationRequired = read.registrationRequired;
        entity.registrationOpens = read.registrationOpens;
        entity.spotsRemaining = read.spotsRemaining;
        entity.waitlist = read.waitlist;
        entity.videoUrl = read.videoUrl;
    }

    @Override
    protected Long updateKeyAfterInsert(GuideEvent entity, long rowId) {
        // Stores the rowid that SQLite assigned, so an event inserted without an id now has one.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(GuideEvent entity) {
        // A null entity gives a null key instead of throwing.
        return entity == null ? null : entity.id;
    }

    @Override
    public boolean hasKey(GuideEvent entity) {
        return entity.id != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets greenDAO update and refresh existing rows of this entity.
        return true;
    }
}
