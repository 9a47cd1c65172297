/*
 * Shows one chat channel, named by the SID in the launch intent, and connects the composer, image
 * attachment and typing indicator to a ConversationPresenter. onCreate marks the channel open and
 * asks ChatManager for a client. onChatClient then fetches the channel and hands it to both the
 * list and the presenter, and onDestroy marks the channel closed. Sending an image needs storage
 * and camera permissions and then goes through PhotoPicker: the image is copied to a temp file,
 * rotated by its EXIF orientation, scaled if too large and passed to the presenter. EventBus
 * events arrive only between onResume and onPause.
 */
package com.sydato.chat.conversation

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface

import com.google.android.material.snackbar.Snackbar
import com.sydato.chat.R
import com.sydato.chat.chatmanager.ChatManager
import com.sydato.chat.conversation.view.TypingIndicatorView
import com.sydato.chat.util.AnalyticsTrackerMetrics
import com.sydato.chat.util.PhotoUploadInProgress
import com.sydato.chat.util.rotateImage
import com.sydato.chat.util.TextMessageInProgress
import com.sydato.chat.util.UserMetadata
import com.sydato.chat.util.UserRemovedFromChannelEvent
import com.sydato.models.util.UserUtil
import com.sydato.module_common.activity.GuidebookActivity
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.util.BitmapUtil
import com.sydato.util.FileUtils
import com.sydato.util.PhotoPicker
import com.sydato.util.eventbus.CurrentUserUpdatedEvent
import com.twilio.chat.CallbackListener
import com.twilio.chat.Channel
import com.twilio.chat.ChatClient
import com.twilio.chat.ErrorInfo
import com.twilio.chat.Message

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_conversation.*

import org.apache.commons.io.IOUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConversationActivity() : GuidebookActivity(), ConversationPresenter.View, ChatManager.ChatClientCallback {

    companion object {

        /**
         * Extra keys shared by getIntent and onCreate; the channel SID is the only extra onCreate
         * requires.
         */
        const val channelSidKey = "channelSid"
        const val chatContextKey = "chatContext"
        const val guideIdKey = "guideId"

        @JvmStatic
        fun getIntent(context: Context, channelSid: String, chatContext: String?, guideId: Int?): Intent {
            val intent = Intent(context, ConversationActivity::class.java)
            intent.putExtra(channelSidKey, channelSid)
            intent.putExtra(chatContextKey, chatContext)
            // The guide id is only added when present, so onCreate reads its absence as the
            // default -1.
            if (guideId != null) {
                intent.putExtra(guideIdKey, guideId)
            }
            return intent
        }

        @JvmStatic
        fun start(context: Context, channelSid: String, chatContext: String?, guideId: Int?) {
            context.startActivity(getIntent(context, channelSid, chatContext, guideId))
        }
    }

    private lateinit var channelSid: String
    private var channel: Channel? = null
    private lateinit var presenter: ConversationPresenter
    private var photoPicker: PhotoPicker? = null
    private val permissionRequestCode = 714
    /**
     * Largest allowed height or width in pixels for a sent image; larger images are scaled down
     * before sending.
     */
    private val maxImageRes = 5000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation)

        // Both the extras and the channel SID must be present; a launch without them throws here,
        // before any view or presenter setup.
        val extras = intent.extras!!
        channelSid = extras.getString(channelSidKey) ?: throw Exception("ConversationActivity must be launched with a specified room SID!")

        // Paired with ChatManager.onChannelClosed in onDestroy.
        ChatManager.onChannelOpened(channelSid)

        send.setOnClickListener {
            sendMessage()
        }

        val metrics = AnalyticsTrackerMetrics()

        this.presenter = ConversationPresenter(metrics, this)
        presenter.setChatContext(intent.getStringExtra(chatContextKey))
        // -1 stands for no guide id, matching getIntent, which leaves out the extra when the id is
        // null.
        val guideId = intent.getIntExtra(guideIdKey, -1)
        if (guideId != -1) {
            presenter.setGuideId(guideId)
        }

        val textWatcher = ConversationPresenterTextWatcher(presenter)

        composerMessageText.addTextChangedListener(textWatcher)

        // On recreation the EditText restores its saved text after onCreate, which fires the
        // watcher; this tells the watcher to ignore that next change.
        if (savedInstanceState != null) {
            textWatcher.setIgnoreNext(true)
        }

   // The spinner stays until the list reports loading complete, or until onChatClient hides it.
   loading.show()
        conversationRecyclerView.setLoadingCompleteListener {
            loading.hide()
        }

        conversationRecyclerView.setErrorListener {
            // 50400 is the same removal code the channel fetch checks in onChatClient; other list
            // errors are ignored here.
            if (it.code == 50400) {
                presenter.onUserRemovedFromChannel()
            }

        }

        attachImage.setOnClickListener {
            showImageSelector()
        }


        // Passes this activity as the callback, so the client arrives through onChatClient.
        ChatManager.get(this, this)

        // Passes the composer's current height to the message list on every layout of the
        // composer.
        composerBackground.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            conversationRecyclerView.onComposerSizeChanged(view.height)
        }

        typingIndicator.setOffsetListener(object :
            TypingIndicatorView.OffsetListener {
            override fun onOffsetChanged(offsetPx: Int) {
                conversationRecyclerView.onTypingIndicatorOffsetChanged(offsetPx)
            }
        })
    }

    private fun sendMessage() {
        // The text is read before it is cleared; clearing also counts as a text change for the
        // watcher.
        presenter.sendMessage(composerMessageText.text.toString())
        composerMessageText.text?.clear()
    }

    private fun hasImagePermissions(): Boolean {
        // Both storage read and camera must be granted; if either is missing, both are requested
        // again.
        return (ContextCompat.checkSelfPermission(
            this, Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
            this, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED)
    }

    private fun requestImagePermissions() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ), permissionRequestCode
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.avatar_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onError() {
        Toast.makeText(this, "An unknown error occurred.", Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        ChatManager.onChannelClosed(channelSid)
        presenter.shutDown()
    }


    /**
     * The identity is set on the list and the presenter before the channel fetch starts, so both
     * know the current user when the channel arrives.
     */
    override fun onChatClient(client: ChatClient) {
        loading.visibility = View.GONE
        conversationRecyclerView.setCurrentUserIdentity(client.myIdentity)
        presenter.setCurrentUserIdentity(client.myIdentity)
        client.channels.getChannel(channelSid, object :
            CallbackListener<Channel>() {
            override fun onError(errorInfo: ErrorInfo) {
                // 50400 is removal from the channel. Any other fetch error leaves the channel unset
                // and is shown as an unknown error.
                if (errorInfo.code == 50400) {
                    showRemovedFromChannelMessageThenFinish()
                } else {
                    onError()
                }
            }

            override fun onSuccess(channel: Channel) {
                setChannel(channel)
            }
        })
    }

    /**
     * Only reached on a successful fetch, so channel stays null while the fetch is pending or
     * after it fails.
     */
    private fun setChannel(channel: Channel) {
        this.channel = channel
        conversationRecyclerView.setChannel(channel)
        presenter.onChannelFetched(channel)
    }

    override fun scrollToBottom() {
        conversationRecyclerView.scrollToBottom()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Offers each result to the current photo picker, when one exists, and passes it on to the
        // superclass.
        if (photoPicker?.handleActivityResult(requestCode, resultCode, intent) != true) {
            super.onActivityResult(requestCode, resultCode, intent)
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    override fun onChatNotInitialized() {}

    override fun addMessage(message: Message) {
        conversationRecyclerView.addMessage(message)
    }

    override fun addPendingMessage(message: TextMessageInProgress) {
        conversationRecyclerView.addPendingMessage(message)
    }

    override fun addPendingImageMessage(uploadInProgress: PhotoUploadInProgress) {
        conversationRecyclerView.addUploadingImage(uploadInProgress)
    }

    private fun pickPhoto() {
        // A new picker replaces the previous one, so onActivityResult only offers results to the
        // latest picker.
        photoPicker = PhotoPicker()

        try {
            // If the temp image cannot be created, the IOException is caught below and no picker
            // is started.
            val outputFileUri = FileUtils.createTempImage(this)

            photoPicker!!.setListener(object : PhotoPicker.Listener {

                private fun onDone() {}

                override fun onFailed() {
                    onDone()
                }

                // Copies the picked content into a temp file and hands that file to the File
                // overload. The first part of the MIME type goes to the temp file name, so
                // image/png gives image. On an IOException a toast is shown and onFailed runs.
                override fun onPhotoPicked(imageUri: Uri) {
                    try {
                        val mimeType: String = contentResolver.getType(imageUri)!!
                        val mimeTypeParts = mimeType.split("/")
                        val chatMediaType = mimeTypeParts.first()
                        val inputStream = contentResolver.openInputStream(imageUri)
                        val outputFile = FileUtils.createTempFile(
                            this@ConversationActivity, "twiliochat", chatMediaType
                        )
                        val outputStream = FileOutputStream(outputFile)
                        // use closes both streams after the copy, even if the copy throws.
                        inputStream!!.use { outputStream.use { IOUtils.copy(inputStream, it) } }
                        onPhotoPicked(outputFile)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Toast.makeText(
                            this@ConversationActivity,
                            R.string.INVALID_IMAGE,
                            Toast.LENGTH_LONG
                        ).show()
                        onFailed()
                    }
                    onDone()
                }

                override fun onPhotoPicked(file: File) {

                    // The orientation defaults to undefined when the tag is missing, and undefined
                    // is not normal, so such files also go through rotateImage.
                    val metadata = FileInputStream(file).use { ExifInterface(it) }
                    val orientation: Int = metadata.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED
                    )
                    val fileExtension = file.extension.toLowerCase()
                    val chatMediaType =
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                    // rotateImage is called before the bounds are read below, so the measured size
                    // is read from the file after that call.
                    if (orientation != ExifInterface.ORIENTATION_NORMAL) {
                        rotateImage(file, orientation)
                    }

                    var options = BitmapFactory.Options()
                    // Bounds-only decoding fills outWidth and outHeight without allocating the
                    // bitmap's pixels.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(file.absolutePath, options)

                    var distFile: File = file

                    // For example, a 6000 by 4000 image has a width over 5000 and is scaled, while
                    // a 4000 by 3000 image is sent as is. After scaling, the bounds are read again
                    // so the reported size matches the file that is sent.
                    if (options.outHeight > maxImageRes || options.outWidth > maxImageRes) {
                        distFile = BitmapUtil.scaleDownImageFile(
                            this@ConversationActivity,
                            file,
                            maxImageRes,
                            maxImageRes,
                            null
                        )
                        options = BitmapFactory.Options()
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(distFile.absolutePath, options)
                    }

                    // Height is passed before width, and the size is the byte length of the file
                    // actually sent.
                    presenter.sendMediaMessage(
                        distFile,
                        chatMediaType ?: "image/*",
                        distFile.length(),
                        options.outHeight,
                        options.outWidth
                    )
                }
            })
            photoPicker!!.pickPhoto(this, packageName, outputFileUri)
        } catch (e: IOException) {
            // The error is only printed; the user sees no message.
            e.printStackTrace()
        }
    }

    /**
     * Unregisters what onResume registered, so events arrive only while the screen is resumed.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Checks the current permission state instead of grantResults; once both permissions are
        // held, the selector runs again and opens the picker.
        if (requestCode == permissionRequestCode && hasImagePermissions()) {
            showImageSelector()
        }
    }

    private fun showImageSelector() {
        if (hasImagePermissions()) {
            pickPhoto()
        } else {
            requestImagePermissions()
        }
    }

    /**
     * The dialog cannot be cancelled, so only OK dismisses it and finishes the screen.
     */
    override fun showRemovedFromChannelMessageThenFinish() {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.NOT_AVAILABLE)
            .setMessage(R.string.REMOVED_FROM_CHANNEL_MESSAGE)
            .setPositiveButton(R.string.OK) { di, _ ->
                di.dismiss()
                finish()
            }
            .setCancelable(false)
        dialog.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserRemovedFromChannelEvent) {
        // Removal events for other channels are ignored.
        if (event.channelSid == channelSid) {
            presenter.onUserRemovedFromChannel()
        }
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        // With no current user the screen finishes right after registering, and onPause then
        // unregisters.
        if (GlobalsUtil.CURRENT_USER == null) {
            this.finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CurrentUserUpdatedEvent) {
        // Any current-user change closes the conversation, whoever the new user is.
        finish()
    }

    override fun showUnknownError() {
        Snackbar.make(
            send,
            getString(R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN),
            Snackbar
                .LENGTH_SHORT
        )
            .show()
    }

    override fun setOtherUser(userMetadata: UserMetadata) {
        // The action bar title shows the other user's name, built from first and last names.
        supportActionBar?.title = (UserUtil.getName(userMetadata.firstName, userMetadata.lastName))
        typingIndicator.setUser(userMetadata)
    }

    override fun setUserTyping(typing: Boolean) {
        if (typing) {
            typingIndicator.show()
        } else {
            typingIndicator.hide()
        }
    }

}
