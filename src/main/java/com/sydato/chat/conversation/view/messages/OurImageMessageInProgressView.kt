/*
 * Shows our own photo while it uploads, as a dimmed, rounded preview sized from its aspect ratio.
 * The bound item reports upload events to this view as a listener. Rebinding moves that
 * registration to the new item and resets the error, the tap action and the progress. Upload
 * callbacks are posted to the view's UI thread. They move it from a percentage bar to an
 * indeterminate spinner once the upload completes, or to an error panel where a tap retries.
 */
package com.sydato.chat.conversation.view.messages

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.sydato.bindableadapter.Bindable
import com.sydato.chat.R
import com.sydato.chat.conversation.messages.OurImageMessageInProgress
import com.sydato.chat.util.PhotoUploadInProgress
import com.sydato.ui.component.ProgressBarCompat
import com.sydato.ui.util.RoundedCornerOutlineProvider
import com.squareup.picasso.Picasso

class OurImageMessageInProgressView constructor(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), Bindable<OurImageMessageInProgress>, PhotoUploadInProgress.Listener {

    /**
     * Null until the first bind; retry does nothing while it is null.
     */
    private var message: OurImageMessageInProgress? = null

    private val messageImage: ImageView
        get() = findViewById(R.id.messageImage)
    private val messageImageContainer: FrameLayout
        get() = findViewById(R.id.messageImageContainer)
    private val uploadProgress: ProgressBarCompat
        get() = findViewById(R.id.uploadProgress)
    private val indeterminateUploadProgress: ProgressBar
        get() = findViewById(R.id.indeterminateUploadProgress)
    private val imageUploadErrorContainer: LinearLayout
        get() = findViewById(R.id.imageUploadErrorContainer)

    private fun retry() {
        message?.retry()
    }

    private fun setImageDimensions(height: Int, width: Int) {
        if (height == -1 || width == -1) {
            messageImageContainer.layoutParams.apply {
                this.height = LayoutParams.WRAP_CONTENT
                messageImageContainer.layoutParams = this
            }
        } else {
            messageImageContainer.layoutParams.apply {
                // The container width is the 60% screen width set in onFinishInflate. For example,
                // 648 px and an image 400 high by 800 wide gives a height of 324.
                this.height = (this.width.toFloat() * (height.toFloat() / width.toFloat())).toInt()
                messageImageContainer.layoutParams = this
            }
        }
    }

    override fun onCompleted() {
        // post runs each callback's view changes on the UI thread's queue, so the listener can be
        // called from any thread.
        post {
            uploadProgress.visibility = View.GONE
            indeterminateUploadProgress.visibility = View.VISIBLE
        }
    }

    override fun onError() {
        post {
            imageUploadErrorContainer.visibility = View.VISIBLE
            uploadProgress.visibility = View.GONE
            indeterminateUploadProgress.visibility = View.GONE
            // The listener clears itself before retrying, so a second tap during the new attempt
            // doesn't start another retry.
            setOnClickListener {
                setOnClickListener(null)
                imageUploadErrorContainer.visibility = View.GONE
                retry()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        messageImageContainer.layoutParams = messageImageContainer.layoutParams.apply {
            width = (resources.displayMetrics.widthPixels * 0.6f).toInt()
        }
        messageImage.outlineProvider = RoundedCornerOutlineProvider(16f)
        messageImage.clipToOutline = true
        messageImage.alpha = 0.8f
        uploadProgress.run {
            isIndeterminate = false
            progressDrawable = ContextCompat.getDrawable(
                    this@OurImageMessageInProgressView.context,
                    R.drawable.chat_image_progress_drawable
            )
            visibility = View.VISIBLE
            max = 100
            progress = 0
        }
    }

    override fun onProgress(progress: Float) {
        post {
            // The fraction is scaled to the bar's max of 100, so 0.42 shows as 42.
            uploadProgress.progress = (progress * 100).toInt()
            indeterminateUploadProgress.visibility = View.GONE
        }
    }

    override fun onStarted() {
        post {
            uploadProgress.run {
                setProgress(0, false)
                visibility = View.VISIBLE
            }
            indeterminateUploadProgress.visibility = View.GONE
        }
    }

    override fun bindObject(message: OurImageMessageInProgress) {
        // Stops a recycled view from receiving progress for the item it showed before, and drops
        // that item's error, retry tap and progress.
        this.message?.removeListener(this)
        this.message = message
        message.addListener(this)
        imageUploadErrorContainer.visibility = View.GONE
        setOnClickListener(null)
        uploadProgress.run {
            setProgress(0, false)
            visibility = View.VISIBLE
        }
        indeterminateUploadProgress.visibility = View.GONE

        setImageDimensions(message.height, message.width)
        // The preview comes from the local image being uploaded.
        Picasso.with(context)
                .load(message.image)
                .into(messageImage)
    }
}
