/*
 * Maps MeetingInvitation objects to the MEETING_INVITATION table for greenDAO. bindValues writes
 * id, meeting, user and status into slots 1 to 4, and readEntity reads the four columns from the
 * cursor offset onward. The key methods work on the raw nullable id. _id is an INTEGER PRIMARY
 * KEY, so an insert without an id gets a row id from SQLite, and updateKeyAfterInsert writes that
 * id back.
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

/** DAO for table "MEETING_INVITATION" (greenDAO style). */
public class MeetingInvitationDao extends AbstractDao<MeetingInvitation, Long> {

    public static final String TABLENAME = "MEETING_INVITATION";

    /**
     * Ordinals 0 to 3 follow the column order of createTable, bindValues and readEntity. Changing
     * one of them means changing all three.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MeetingId = new Property(1, Long.class, "meetingId", false, "MEETING_ID");
        public final static Property UserId = new Property(2, Integer.class, "userId", false, "USER_ID");
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
    }

    public MeetingInvitationDao(DaoConfig config, ScheduleDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"MEETING_INVITATION\" ("
                + "\"_id\" INTEGER PRIMARY KEY,"
                + "\"MEETING_ID\" INTEGER,"
                + "\"USER_ID\" INTEGER,"
                + "\"STATUS\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEETING_INVITATION\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MeetingInvitation entity) {
        // Clearing first means a null field of this entity binds as NULL instead of keeping the
        // previous entity's value in that slot.
        stmt.clearBindings();
        // This uses getIdOrNull rather than getId, because getId turns a missing id into 0, and
        // binding 0 would store 0 as a real key.
        if (entity.getIdOrNull() != null) {
            stmt.bindLong(1, entity.getIdOrNull());
        }
        if (entity.getMeetingId() != null) {
            stmt.bindLong(2, entity.getMeetingId());
        }
        if (entity.getUserId() != null) {
            // The Integer user id is widened and bound as a long.
            stmt.bindLong(3, entity.getUserId());
        }
        if (entity.getStatus() != null) {
            stmt.bindString(4, entity.getStatus());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MeetingInvitation entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MeetingInvitation readEntity(Cursor cursor, int offset) {
        return new MeetingInvitation(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, MeetingInvitation entity, int offset) {
        // Refreshing an existing object copies only the id and the status from the row. Its
        // meeting and user ids keep their old values, because the entity offers no setters for
        // them.
        MeetingInvitation read = readEntity(cursor, offset);
        entity.setId(read.getIdOrNull());
        entity.setStatus(read.getStatus());
    }

    @Override
    protected final Long updateKeyAfterInsert(MeetingInvitation entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MeetingInvitation entity) {
        return entity != null ? entity.getIdOrNull() : null;
    }

    @Override
    public boolean hasKey(MeetingInvitation entity) {
        // A null raw id means the invitation has never been inserted. Like bindValues, this
        // dereferences the entity without a null check.
        return entity.getIdOrNull() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
