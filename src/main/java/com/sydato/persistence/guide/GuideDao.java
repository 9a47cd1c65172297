/*
 * Maps Guide objects to the GUIDE table for greenDAO. createTable defines the columns, Properties
 * names them with ordinals equal to their column positions, bindValues writes an entity into a
 * statement and readEntity builds one from a cursor row. The same order runs through all four: id,
 * name, short name, venue. A new column therefore has to be added at the same position in every
 * one of them.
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

/** Table GUIDE of a guide's database. */
public class GuideDao extends AbstractDao<Guide, Long> {

    public static final String TABLENAME = "GUIDE";

    public static class Properties {
        /**
         * Ordinals 0 to 3 are each column's position, and each ordinal plus one is its bind index.
         * Id is the primary key and maps to _id.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property ShortName = new Property(2, String.class, "shortName", false, "SHORT_NAME");
        public static final Property Venue = new Property(3, String.class, "venue", false, "VENUE");
    }

    public GuideDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"GUIDE\" ("
                + "\"_id\" INTEGER PRIMARY KEY,"
                + "\"NAME\" TEXT,"
                + "\"SHORT_NAME\" TEXT,"
                + "\"VENUE\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Guide entity) {
        // Clearing first matters because the statement is reused. A null field is left unbound and
        // so becomes NULL, not the previous entity's value.
        stmt.clearBindings();
        if (entity.id != null) {
            // A null id leaves _id NULL on insert, so SQLite picks the rowid, which
            // updateKeyAfterInsert then stores on the entity.
            stmt.bindLong(1, entity.id);
        }
        if (entity.name != null) {
            stmt.bindString(2, entity.name);
        }
        if (entity.shortName != null) {
            stmt.bindString(3, entity.shortName);
        }
        if (entity.venue != null) {
            stmt.bindString(4, entity.venue);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Guide entity) {
        // Wraps the platform statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. readEntity reads the
        // following columns from that same starting point.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Guide readEntity(Cursor cursor, int offset) {
        return new Guide(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, Guide entity, int offset) {
        // Reads a fresh object and copies its fields, so the caller's instance is refreshed in
        // place.
        Guide read = readEntity(cursor, offset);
        entity.id = read.id;
        entity.name = read.name;
        entity.shortName = read.shortName;
        entity.venue = read.venue;
    }

    @Override
    protected Long updateKeyAfterInsert(Guide entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(Guide entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    public boolean hasKey(Guide entity) {
        return entity.id != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
