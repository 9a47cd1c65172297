/*
 * Maps AdHocScheduleItemGuest objects to rows of the guest table for greenDAO. bindValues writes
 * the three fields into statement slots 1 to 3, and the readEntity methods read them back from
 * cursor columns offset to offset + 2. The key methods expose the _id column. The to-many lookup
 * finds every guest of one schedule item by SCHEDULE_ITEM_ID. Its query is built once, kept in a
 * field, and used through per-thread copies, so many threads can share it.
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
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "AD_HOC_SCHEDULE_ITEM_GUEST" (greenDAO style).
 */
public class AdHocScheduleItemGuestDao extends AbstractDao<AdHocScheduleItemGuest, Long> {

    public static final String TABLENAME = "AD_HOC_SCHEDULE_ITEM_GUEST";

    /** Properties of entity AdHocScheduleItemGuest; they name the columns for queries. */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must follow the column order that createTable, bindValues (slots 1 to 3)
         * and readEntity (offset + 0 to + 2) use. Reordering one of them without the others reads
         * and writes the wrong columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ScheduleItemId = new Property(1, Long.class, "scheduleItemId", false, "SCHEDULE_ITEM_ID");
        public final static Property GuestId = new Property(2, long.class, "guestId", false, "GUEST_ID");
    }

    /**
     * Built lazily on the first relationship lookup and reused afterwards. The block that builds
     * it is guarded by synchronizing on this DAO.
     */
    private Query<AdHocScheduleItemGuest> adHocScheduleItem_GuestListQuery;

    public AdHocScheduleItemGuestDao(DaoConfig config) {
        super(config);
    }

    public AdHocScheduleItemGuestDao(DaoConfig config, ScheduleDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AD_HOC_SCHEDULE_ITEM_GUEST\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"SCHEDULE_ITEM_ID\" INTEGER," +
                "\"GUEST_ID\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_HOC_SCHEDULE_ITEM_GUEST\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AdHocScheduleItemGuest entity) {
        // The statement is reused between entities, and a null id or schedule item id skips its
        // bind. Clearing first makes those slots NULL rather than the previous entity's values. A
        // NULL _id lets SQLite assign the next AUTOINCREMENT id.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getScheduleItemId() != null) {
            stmt.bindLong(2, entity.getScheduleItemId());
        }
        // The guest id is primitive, so it is always bound, which matches the NOT NULL column.
        stmt.bindLong(3, entity.getGuestId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AdHocScheduleItemGuest entity) {
        // Wraps the raw Android statement so that both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's first column at offset, and a NULL there reads as a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public AdHocScheduleItemGuest readEntity(Cursor cursor, int offset) {
        return new AdHocScheduleItemGuest(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
                cursor.getLong(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, AdHocScheduleItemGuest entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setScheduleItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGuestId(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(AdHocScheduleItemGuest entity, long rowId) {
        // The row id that SQLite assigned becomes the entity's id. After that, hasKey is true and
        // later updates or deletes target this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AdHocScheduleItemGuest entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(AdHocScheduleItemGuest entity) {
        // Unlike getKey, this dereferences the entity without a null check, so a null entity
        // throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update rows of this entity in place.
        return true;
    }

    /** Internal query to resolve the "guestList" to-many relationship of AdHocScheduleItem. */
    public List<AdHocScheduleItemGuest> _queryAdHocScheduleItem_GuestList(Long scheduleItemId) {
        synchronized (this) {
            if (adHocScheduleItem_GuestListQuery == null) {
                QueryBuilder<AdHocScheduleItemGuest> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ScheduleItemId.eq(null));
                adHocScheduleItem_GuestListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy owned by the calling thread. Setting the parameter on that
        // copy does not change the queries other threads are running. The shared query is only
        // built, never changed afterwards.
        Query<AdHocScheduleItemGuest> query = adHocScheduleItem_GuestListQuery.forCurrentThread();
        // Parameter 0 is the single SCHEDULE_ITEM_ID condition of the built query, so each call
        // fills in the schedule item being looked up.
        query.setParameter(0, scheduleItemId);
        return query.list();
    }
}
