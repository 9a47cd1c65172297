/*
 * Maps GuideTrack objects to and from rows of the GUIDE_TRACK table for greenDAO. Four places
 * share one column order: the Properties indexes (0 _id, 1 NAME, 2 COLOR), the columns createTable
 * declares, bind positions 1 to 3 in bindValues, and the offsets readEntity reads. A change to a
 * column must touch all four. The key is the _id column, and a new row's id comes back through
 * updateKeyAfterInsert.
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

/** Table GUIDE_TRACK of a guide's database. */
public class GuideTrackDao extends AbstractDao<GuideTrack, Long> {

    public static final String TABLENAME = "GUIDE_TRACK";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property Color = new Property(2, String.class, "color", false, "COLOR");
    }

    public GuideTrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, IF NOT EXISTS is added, so creating a table that already exists
        // does nothing instead of failing. Declaring _id as INTEGER PRIMARY KEY makes it SQLite's
        // rowid.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"GUIDE_TRACK\" ("
                + "\"_id\" INTEGER PRIMARY KEY,"
                + "\"NAME\" TEXT,"
                + "\"COLOR\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, GuideTrack entity) {
        // A null field skips its bind. Clearing first makes that column NULL; otherwise a reused
        // statement would keep the previous entity's value there.
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.name != null) {
            stmt.bindString(2, entity.name);
        }
        if (entity.color != null) {
            stmt.bindString(3, entity.color);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideTrack entity) {
        // Wraps the plain Android statement so that both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the three columns, at offset itself.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public GuideTrack readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL, so a missing value becomes null rather than 0 from
        // getLong.
        return new GuideTrack(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, GuideTrack entity, int offset) {
        // Reads a fresh object and copies its fields into the given one, so the caller's instance
        // keeps its identity.
        GuideTrack read = readEntity(cursor, offset);
        entity.id = read.id;
        entity.name = read.name;
        entity.color = read.color;
    }

    @Override
    protected Long updateKeyAfterInsert(GuideTrack entity, long rowId) {
        // Stores SQLite's row id as the entity's key. With _id as INTEGER PRIMARY KEY, the two are
        // the same value.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(GuideTrack entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    public boolean hasKey(GuideTrack entity) {
        return entity.id != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
