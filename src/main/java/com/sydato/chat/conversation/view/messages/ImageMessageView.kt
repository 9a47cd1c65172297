/*
 * Shows a chat image message at 60% of the screen width, with its height taken from the message's
 * aspect ratio. Binding records the message and its media, cancels any earlier Picasso load into
 * the same image view, sizes it, and starts a load through a URI from TwilioMediaRequestHandler.
 * The load's callbacks switch between three states that set which overlay is visible, the
 * background, and what a tap does: retry after an error, or open the full preview once loaded. The
 * tinted background colour is recomputed when the theme changes.
 */
package com.sydato.chat.conversation.view.messages

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.sydato.bindableadapter.Bindable
import com.sydato.chat.R
import com.sydato.chat.conversation.ImagePreviewActivity
import com.sydato.chat.conversation.TwilioMediaRequestHandler
import com.sydato.chat.conversation.messages.ImageMessage
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable
import com.sydato.ui.themeable.GBCompatImageView
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.RoundedCornerOutlineProvider
import com.sydato.ui.util.lightenOrDarkenBy
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.twilio.chat.Message

open class ImageMessageView<T : ImageMessage> constructor(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), AppThemeThemeable, Bindable<T> {

    /**
     * LOADING and ERROR keep the tinted placeholder background; only DONE clears it.
     */
    enum class State {
        LOADING, ERROR, DONE
    }

    /**
     * The app background colour lightened or darkened by 0.05, used behind the image until it
     * loads.
     */
    private var appBgdModified = AppThemeUtil.getColor(context, R.color.app_bgd).lightenOrDarkenBy(0.05f)
    private lateinit var message: T
    private lateinit var media: Message.Media

    /**
     * These getters call findViewById on every access rather than caching.
     */
    private val messageImage: ImageView
        get() = findViewById(R.id.messageImage)
    private val imageDownloadErrorContainer: LinearLayout
        get() = findViewById(R.id.imageDownloadErrorContainer)
    private val imageError: GBCompatImageView
        get() = findViewById(R.id.imageError)
    private val imageLoading: ProgressBar
        get() = findViewById(R.id.imageLoading)

    private fun getTargetWidth() = (resources.displayMetrics.widthPixels * 0.6f).toInt()
    /**
     * Keeps the image's aspect ratio at the target width. For example, a 1080 px wide screen gives
     * 648, and an image 600 high by 800 wide gives 648 × 0.75 = 486.
     */
    private fun getTargetHeight(height: Int, width: Int) = (getTargetWidth() * (height.toFloat() / width.toFloat())).toInt()

    private fun loadImage(message: T) {
        // The media is registered before its URI is built, so the request handler can serve it;
        // retry repeats both steps.
        TwilioMediaRequestHandler.addMedia(media)
        setState(State.LOADING)
        Picasso.with(context)
                .load(TwilioMediaRequestHandler.makeUriForMedia(media))
                .resize(
                        getTargetWidth(),
                        getTargetHeight(message.height, message.width)
                )
                .centerCrop()
                .into(messageImage, object : Callback {
                    override fun onSuccess() {
                        setState(State.DONE)
                    }

                    override fun onError() {
                        setState(State.ERROR)
                    }

                })
    }

    private fun refreshColors() {
        appBgdModified = AppThemeUtil.getColor(context, R.color.app_bgd).lightenOrDarkenBy(0.05f)
    }

    private fun retry() {
        loadImage(message)
    }

    private fun setImageDimensions(height: Int, width: Int) {
        // A height or width of -1 means the size is unknown, so the height wraps the content and
        // the width keeps the value set in onFinishInflate.
        if (height == -1 || width == -1) {
            messageImage.layoutParams.apply {
                this.height = LayoutParams.WRAP_CONTENT
                messageImage.layoutParams = this
            }
        } else {
            messageImage.layoutParams.apply {
                this.width = getTargetWidth()
                this.height = getTargetHeight(height, width)
                messageImage.layoutParams = this
            }
        }
    }

    /**
     * Every state sets all three overlays, the click listener and the background, so any state can
     * follow any other.
     */
    private fun setState(state: State) {
        when (state) {
            State.ERROR ->  {
                imageDownloadErrorContainer.visibility = View.VISIBLE
                imageError.visibility = View.VISIBLE
                imageLoading.visibility = View.GONE
                messageImage.setOnClickListener { retry() }
                messageImage.setBackgroundColor(appBgdModified)
            }
            State.LOADING -> {
                imageDownloadErrorContainer.visibility = View.GONE
                imageError.visibility = View.GONE
                imageLoading.visibility = View.VISIBLE
                messageImage.setOnClickListener(null)
                messageImage.setBackgroundColor(appBgdModified)
            }
            State.DONE -> {
                imageDownloadErrorContainer.visibility = View.GONE
                imageError.visibility = View.GONE
                imageLoading.visibility = View.GONE
                messageImage.setOnClickListener { showLightBox() }
                messageImage.background = null
            }
        }
    }

    private fun showLightBox() {
        ImagePreviewActivity.start(context, message.twilioMessage.channelSid, message.twilioMessage.messageIndex)
    }

    override fun applyTheme(theme: AppTheme) {
        refreshColors()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Sets the width once at inflation, to the same 60% as getTargetWidth.
        messageImage.layoutParams = messageImage.layoutParams.apply {
            width = (resources.displayMetrics.widthPixels * 0.6f).toInt()
        }
        messageImage.outlineProvider = RoundedCornerOutlineProvider(16f)
        messageImage.clipToOutline = true
        refreshColors()
    }

    /**
     * message and media must be set before loadImage, which reads both lateinit fields. Cancelling
     * first stops a recycled view's previous load from landing here.
     */
    override fun bindObject(message: T) {
        this.message = message
        Picasso.with(context).cancelRequest(messageImage)
        media = message.media

        setImageDimensions(message.height, message.width)
        loadImage(message)
    }
}
