/*
 * Stores unsubmitted answers in a local SQLite table, one row per question, each holding the whole
 * UserAnswer as Gson JSON plus the survey version. Every query and delete is limited by the same
 * where clause to this instance's survey, content type and object id. Instances for other surveys
 * therefore share the table without touching each other's rows.
 */
package com.sydato.survey.interactor

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.sydato.survey.model.UserAnswer

/**
 * The answers the user has given but not yet submitted, kept on the device for one survey about
 * one (content type, object id), with the survey version they answer.
 */
class DaoAnswerDbPersister(
        context: Context,
        private val surveyId: Int,
        private val contentType: String,
        private val objectId: Int
) {

    /**
     * Uses the application context, so the helper holds no activity; the database opens when the
     * object is built.
     */
    private val db = AnswerDbHelper(context.applicationContext).writableDatabase
    private val gson = Gson()

    private val where = "survey_id = ? AND content_type = ? AND object_id = ?"
    private val whereArgs = arrayOf(surveyId.toString(), contentType, objectId.toString())

    /**
     * Ordered by rowid, which is insertion order, so a re-saved answer moves to the end.
     */
    fun getAnswers(): List<UserAnswer> =
            db.query(TABLE, arrayOf("answer"), where, whereArgs, null, null, "rowid").use { cursor ->
                val answers = mutableListOf<UserAnswer>()
                while (cursor.moveToNext()) {
                    answers.add(gson.fromJson(cursor.getString(0), UserAnswer::class.java))
                }
                answers
            }

    /** The survey version of the kept answers, or null when none are kept. */
    fun getVersion(): Int? =
            db.query(TABLE, arrayOf("version"), where, whereArgs, null, null, null, "1").use { cursor ->
                if (cursor.moveToFirst()) cursor.getInt(0) else null
            }

    fun save(answer: UserAnswer, version: Int) {
        // Deleting before inserting keeps at most one row per question for this survey.
        delete(answer.questionUuid)
        val values = ContentValues().apply {
            put("survey_id", surveyId)
            put("content_type", contentType)
            put("object_id", objectId)
            put("question_uuid", answer.questionUuid)
            put("version", version)
            put("answer", gson.toJson(answer))
        }
        db.insert(TABLE, null, values)
    }

    fun delete(questionUuid: String) {
        // The question uuid is appended to the shared arguments to match the extra placeholder.
        db.delete(TABLE, "$where AND question_uuid = ?", whereArgs + questionUuid)
    }

    fun clear() {
        db.delete(TABLE, where, whereArgs)
    }

    private class AnswerDbHelper(context: Context) : SQLiteOpenHelper(context, "survey_answers.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE $TABLE (survey_id INTEGER, content_type TEXT, object_id INTEGER, " +
                    "question_uuid TEXT, version INTEGER, answer TEXT)")
        }

        /**
         * The schema stays at version 1, and an upgrade changes nothing.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private companion object {
        const val TABLE = "survey_answer"
    }
}
