/*
 * Turns a picked content address into a readable file path, copying provider-backed content into
 * the cache directory when it is not already a plain file.
 */
package com.sydato.survey.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

object FileUtils {

    /**
     * A file path for the picked content: the path itself for a file address, otherwise a copy of
     * the content in the app's cache, under the content's display name.
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path!!
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        } ?: uri.lastPathSegment ?: "upload"
        // Keeping only the name's last segment puts the copy directly in the cache directory. A
        // later pick with the same name overwrites the earlier copy.
        val copy = File(context.cacheDir, File(name).name)
        context.contentResolver.openInputStream(uri)!!.use { input ->
            copy.outputStream().use { input.copyTo(it) }
        }
        return copy.path
    }
}
