/*
 * Maps GuideMenuItem objects to the GUIDE_MENU_ITEM table for greenDAO. Id, name, address, purpose
 * and rank appear in the same order in createTable, Properties, bindValues and readEntity.
 * Wherever it needs the key, it uses getIdOrNull rather than getId, because getId turns a missing
 * id into 0, which would look like a saved row.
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

/** Table GUIDE_MENU_ITEM of a guide's database. */
public class GuideMenuItemDao extends AbstractDao<GuideMenuItem, Long> {

    public static final String TABLENAME = "GUIDE_MENU_ITEM";

    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property Url = new Property(2, String.class, "url", false, "URL");
        public static final Property Purpose = new Property(3, String.class, "purpose", false, "PURPOSE");
        /**
         * Rank is a primitive int, matching the NOT NULL DEFAULT 0 column.
         */
        public static final Property Rank = new Property(4, int.class, "rank", false, "RANK");
    }

    public GuideMenuItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"GUIDE_MENU_ITEM\" ("
                + "\"_id\" INTEGER PRIMARY KEY,"
                + "\"NAME\" TEXT,"
                + "\"URL\" TEXT,"
                + "\"PURPOSE\" TEXT,"
                + "\"RANK\" INTEGER NOT NULL DEFAULT 0);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, GuideMenuItem entity) {
        // The statement is reused, so clearing keeps a null field from taking the previous item's
        // value. Unbound parameters store NULL.
        stmt.clearBindings();
        if (entity.getIdOrNull() != null) {
            // A null id leaves _id unbound, and SQLite then assigns the rowid on insert.
            stmt.bindLong(1, entity.getIdOrNull());
        }
        if (entity.getName() != null) {
            stmt.bindString(2, entity.getName());
        }
        if (entity.getUrl() != null) {
            stmt.bindString(3, entity.getUrl());
        }
        if (entity.getPurpose() != null) {
            stmt.bindString(4, entity.getPurpose());
        }
        // Rank is always bound, so an item whose rank was never set is stored as 0, never NULL.
        stmt.bindLong(5, entity.getRank());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideMenuItem entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public GuideMenuItem readEntity(Cursor cursor, int offset) {
        // Offsets 0 to 4 follow the column order. RANK is read without an isNull check because the
        // column is NOT NULL.
        return new GuideMenuItem(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.getInt(offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, GuideMenuItem entity, int offset) {
        // Reads a temporary item and copies its fields, so the caller's object is refreshed in
        // place.
        GuideMenuItem read = readEntity(cursor, offset);
        entity.id = read.id;
        entity.name = read.name;
        entity.url = read.url;
        entity.purpose = read.purpose;
        entity.rank = read.rank;
    }

    @Override
    protected Long updateKeyAfterInsert(GuideMenuItem entity, long rowId) {
        // Stores the assigned rowid through the package-private setter, so getId then returns it
        // instead of 0.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuideMenuItem entity) {
        return entity == null ? null : entity.getIdOrNull();
    }

    @Override
    public boolean hasKey(GuideMenuItem entity) {
        // Checks the raw id, because getId would give 0 for an unsaved item.
        return entity.getIdOrNull() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
