/*
 * Holds one custom list item and owns its table's SQL itself. createTable makes the table in a
 * guide database, and load reads one row by id with a raw query, outside any DAO.
 */
package com.sydato.persistence.guide

import org.greenrobot.greendao.database.Database

/**
 * A custom list item of the guide (a place: a sponsor, an exhibitor, a booth), a row of table
 * GUIDE_CUSTOM_LIST_ITEM of its database; [quickInfo] holds its quick facts as a JSON list of
 * title, content and icon.
 */
class GuideCustomListItem(
    val name: String?,
    val description: String?,
    val contactEmail: String?,
    val meetingUrl: String?,
    val videoUrl: String?,
    val quickInfo: String?,
) {
    companion object {
        @JvmStatic
        fun createTable(db: Database, ifNotExists: Boolean) {
            // _id is an INTEGER PRIMARY KEY, so in SQLite it is the rowid. ifNotExists true leaves
            // an existing table untouched.
            db.execSQL("CREATE TABLE " + (if (ifNotExists) "IF NOT EXISTS " else "") + "\"GUIDE_CUSTOM_LIST_ITEM\" ("
                    + "\"_id\" INTEGER PRIMARY KEY,\"NAME\" TEXT,\"DESCRIPTION\" TEXT,\"CONTACT_EMAIL\" TEXT,"
                    + "\"MEETING_URL\" TEXT,\"VIDEO_URL\" TEXT,\"QUICK_INFO\" TEXT);")
        }

        /** The item with this id, or null. */
        @JvmStatic
        fun load(db: Database, id: Long): GuideCustomListItem? {
            db.rawQuery("SELECT \"NAME\",\"DESCRIPTION\",\"CONTACT_EMAIL\",\"MEETING_URL\",\"VIDEO_URL\",\"QUICK_INFO\" "
                    + "FROM \"GUIDE_CUSTOM_LIST_ITEM\" WHERE \"_id\" = ?", arrayOf(id.toString())).use {
                return if (it.moveToFirst()) {
                    // Column indexes 0 to 5 follow the SELECT order, which matches the
                    // constructor's parameter order.
                    GuideCustomListItem(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4), it.getString(5))
                } else {
                    null
                }
            }
        }
    }
}
