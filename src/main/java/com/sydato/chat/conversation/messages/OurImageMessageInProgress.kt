/*
 * Presents a pending photo upload as a conversation row that is always ours, passing every call
 * through to the upload.
 */
package com.sydato.chat.conversation.messages

import com.sydato.chat.util.PhotoUploadInProgress
import java.io.File

/** A photo of ours still uploading. */
class OurImageMessageInProgress(private val upload: PhotoUploadInProgress) : BaseConversationItem() {

    /**
     * Null until the upload's send succeeds.
     */
    val sid: String?
        get() = upload.sid

    val height: Int
        get() = upload.height

    val width: Int
        get() = upload.width

    val image: File
        get() = upload.file

    /**
     * Runs the whole send again on the same upload object, so listeners already added keep
     * receiving.
     */
    fun retry() = upload.retry()

    fun addListener(listener: PhotoUploadInProgress.Listener) = upload.addListener(listener)

    fun removeListener(listener: PhotoUploadInProgress.Listener) = upload.removeListener(listener)

    override fun isOurs(): Boolean = true
}
