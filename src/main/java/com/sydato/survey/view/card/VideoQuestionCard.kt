/*
 * A survey card for a video question, letting the respondent attach one video, which is stored in
 * a server-side album. bindObject wires the buttons, registers an activity-result observer and
 * either restores a saved answer or creates an album in the background. An upload click checks
 * permissions and then opens a chooser, creating the album first if needed. The picked Uri goes to
 * uploadVideo, which gets a presigned target and posts the file there. updateVideoStatus then
 * switches the button, delete icon and file name, and reports or clears the answer. The progress
 * overlay's visibility also serves as the busy flag for uploads.
 */
package com.sydato.survey.view.card

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import com.sydato.module_common.ActivityDelegate
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.survey.R
import com.sydato.survey.model.Album
import com.sydato.survey.model.Media
import com.sydato.survey.model.PresignedUrlRequest
import com.sydato.survey.model.PresignedUrlResponse
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.VideoQuestion
import com.sydato.survey.network.SurveyAPI
import com.sydato.survey.util.FileUtils
import com.sydato.survey.util.PermissionsUtil
import com.sydato.survey.validator.VideoValidator
import com.sydato.survey.view.SurveyItemView
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * Keeps three pieces of state across callbacks: the album id that becomes the answer, the id of
 * the current video for deletion, and a request code unique to this card.
 */
class VideoQuestionCard(context: Context, attrs: AttributeSet) : SurveyItemView<VideoQuestion>(context, attrs) {

    /**
     * The `!!` makes construction throw if the provider returns null, so a card never exists
     * without an API.
     */
    val api: SurveyAPI = RetrofitProvider.newBuilderApi<SurveyAPI>(SurveyAPI::class.java)!!
    /**
     * Replaced in bindObject by the base plus the question number (question 3 gives 10115), so
     * each card's observer can tell its own picker result apart from those of other cards in the
     * same activity.
     */
    private var pickVideoRequestCode: Int = 10112
    /**
     * Kept as text because it may come from the saved answer string; uploadVideo parses it with
     * toInt, so it must hold digits once set. An empty value means no album exists yet.
     */
    private var albumId= ""
    /**
     * Taken from a saved answer or from the presign response; the delete listener sends it to the
     * server.
     */
    private var videoId: Int = 0

    /**
     * Each missing permission only triggers a request and ends the click, so the user must tap
     * again after granting it. The picker opens directly only when an album already exists;
     * otherwise the album is created first and opens the picker on success.
     */
    private val uploadVideoClickListener = OnClickListener { view ->
        if(!PermissionsUtil.hasReadStoragePermission(context)) {
            PermissionsUtil.showReadExternalStoragePermission(context as Activity)
        } else if (!PermissionsUtil.hasCameraPermission((context as Activity))) {
            PermissionsUtil.showCameraRequest(context as Activity)
        } else if (albumId.isNotEmpty()) {
            val intent = getChooserIntent(context)
            (context as ObservableActivity).startActivityForResult(intent, pickVideoRequestCode)
        } else {
            createAlbumId(true)
        }
    }

            /**
             * Success and failure both reset the card to the empty state and clear the answer, so
             * the view does not wait on the server's outcome.
             */
            private val deleteVideoClickListener = OnClickListener { view ->
                // delete video
                findViewById<ComponentProgressIndeterminateOverlay>(R.id.progress).visibility = View.VISIBLE
                api.deleteSurveyVideo(videoId).enqueue(object: Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        findViewById<ComponentProgressIndeterminateOverlay>(R.id.progress).visibility = View.GONE
                        updateVideoStatus(null, false)
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        findViewById<ComponentProgressIndeterminateOverlay>(R.id.progress).visibility = View.GONE
                        updateVideoStatus(null, false)
                    }
                })
            }

            /**
             * Reacts only to this card's request code with RESULT_OK and a non-null Uri, and
             * returns false in every case.
             */
            private val activityObserverVideo = object: ActivityDelegate.Observer() {
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                    if (requestCode == pickVideoRequestCode && resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            val uri = data.data
                            if (uri != null) {
                                // For Uris whose text contains this provider prefix, a persistable
                                // grant is taken so access to the picked document remains after
                                // this callback.
                                if (uri.toString().contains("com.android.providers")) {
                                    context.contentResolver.takePersistableUriPermission(
                                        uri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    )
                                }
                                uploadVideo(uri)
                            }
                        }
                    }
                    return false
                }
            }
    /**
     * Registers the observer before any picker can start, and recomputes the request code before
     * listeners that use it are wired.
     */
    override fun bindObject(question: VideoQuestion) {
        super.bindObject(question)

        (context as ObservableActivity).activityObservable.register(activityObserverVideo)
        pickVideoRequestCode = 10112 + question.questionNumber
        setVideoQuestionView()

        // Album id is preferred unless it is 0 or null, otherwise the answer text is used. For
        // example, album 12 gives "12", and album 0 with answer "57" gives "57".
        if (viewModel.answer?.album != null || ((viewModel.answer?.answer?.length) ?: 0) > 0) {
            albumId = if (viewModel.answer?.album != 0 && viewModel.answer?.album != null) viewModel.answer?.album.toString() else viewModel.answer?.answer!!
            if (albumId.isNotEmpty()) {
                // Only the first saved video is shown, and its url is passed in as the displayed
                // name.
                if (viewModel.answer?.video?.isNotEmpty() == true) {
                    val mediaItem: Media? = viewModel.answer?.video?.firstOrNull()
                    mediaItem?.let {
                        videoId = it.id
                        updateVideoStatus(it.url, true)
                    }
                }
            }
        } else if (!viewModel.isViewingAnswersKey) {
            // With no saved answer, an album is created in the background so a later upload click
            // can open the picker at once; the answer key takes no upload, so it makes none.
            createAlbumId(false)
        }

        // The answer-key view is read-only, so the whole card is disabled after restoring its
        // state.
        if (viewModel.isViewingAnswersKey) {
            isEnabled = false
        }
    }

    /**
     * Returns null when URLUtil rejects the string, and the caller then shows fallback text.
     */
    private fun getFileNameFromURL(str: String): String? {
        if (URLUtil.isValidUrl(str)) {
            return URLUtil.guessFileName(str, null, null)
        }
        return null
    }

    /**
     * Posts an album with id 0 and the current guide id, and the server's reply supplies the real
     * id. On failure albumId stays empty, so the next upload click tries again.
     */
    private fun createAlbumId(isFromClickUploadVideo: Boolean) {
        findViewById<ComponentProgressIndeterminateOverlay>(R.id.progress).visibility = View.VISIBLE

        api.createAlbum(Album(
            0, GlobalsUtil.GUIDE_ID.toInt())
        ).enqueue(object: Callback<Album> {
            override fun onFailure(call: Call<Album>, t: Throwable) {
                findViewById<ComponentProgressIndeterminateOverlay>(R.id.progress).visibility = View.GONE
            }

            override fun onResponse(call: Call<Album>, response: Response<Album>) {
                if (response.isSuccessful && response.body() != null) {
                    // Stored before the picker opens, because uploadVideo reads it when the result
                    // arrives.
                    albumId = (response.body() as Album).id.toString()

                    if (isFromClickUploadVideo) {
                        val intent = getChooserIntent(context)
                        (context as ObservableActivity).startActivityForResult(intent, pickVideoRequestCode)
                    }
                } else {
                    Log.d("Video Question", "Failed to create an album")
                }
                findViewById<ComponentProgressIndeterminateOverlay>(R.id.progress).visibility = View.GONE
            }
        })
    }

    /**
     * The answer recorded is the album id, not the video itself.
     */
    private fun checkUserAnswer(isValid: Boolean) {
        if (!isValid) {
            onQuestionCleared()
        } else {
            onQuestionInteraction(albumId)
        }
    }

    /**
     * The document picker is the chooser's main target, and the camera apps are added as extra
     * initial entries.
     */
    private fun getChooserIntent(context: Context): Intent {
        val cameraIntents = getCameraIntents(context)
        val intent = Intent.createChooser(
                getGalleryIntent(),
                context.resources.getString(com.sydato.util.R.string.PHOTO_PICKER_MESSAGE))
        if (cameraIntents != null) {
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toTypedArray())
        }

        return intent
    }

    /**
     * Builds one explicit intent per activity that handles video capture, so each camera app
     * appears as its own entry. It always returns a list, which may be empty.
     */
    private fun getCameraIntents(context: Context): MutableList<Intent>? {
        val intentList = mutableListOf<Intent>()

        val captureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        val resInfoList = context.packageManager.queryIntentActivities(captureIntent, 0)
        for (resInfo in resInfoList) {
            val packageName = resInfo.activityInfo.packageName
            val intent = Intent(captureIntent)
            intent.component = ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name)
            intent.setPackage(packageName)
            intentList.add(intent)
        }

        return intentList
    }

    private fun getGalleryIntent(): Intent {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE returns a content Uri that can be opened as
        // a stream, filtered here to video types.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "video/*"
        return intent
    }

    private fun setVideoQuestionView() {
        val uploadVideoButton = findViewById<ComponentButton>(R.id.uploadVideoButton)
        uploadVideoButton.setOnClickListener(uploadVideoClickListener)
        val deleteImageView = findViewById<ImageView>(R.id.deleteImageView)
        deleteImageView.setOnClickListener(deleteVideoClickListener)
    }

    /**
     * Works in two steps: it asks the API for an upload target tied to the album, then sends the
     * file to that target as a multipart form. albumId.toInt throws if the album id is not
     * numeric, and the file path is resolved before the busy check.
     */
    private fun uploadVideo(uri: Uri) {
        val albumId = this.albumId.toInt()
        val videoFile = File(FileUtils.getPath(context, uri))
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), videoFile)

        // Check if is already uploading then return
        if (findViewById<ComponentProgressIndeterminateOverlay>(R.id.progress).visibility == View.VISIBLE) {
            return
        }

        findViewById<ComponentProgressIndeterminateOverlay>(R.id.progress).visibility = View.VISIBLE

        api.getPresignedUrlForUploadVideo(PresignedUrlRequest(
            "file",
            albumId
        )).enqueue(object: Callback<PresignedUrlResponse> {
            override fun onFailure(call: Call<PresignedUrlResponse>, t: Throwable) {
                findViewById<ComponentProgressIndeterminateOverlay>(R.id.progress).visibility = View.GONE
            }

            override fun onResponse(call: Call<PresignedUrlResponse>, response: Response<PresignedUrlResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    val presignResponse = response.body()!!
                    Log.d("newqtype", "Presigned url received, id=${presignResponse.id}")
                    // Set as soon as the target is issued, before the file is sent, so a later
                    // delete refers to this id.
                    videoId = presignResponse.id
                    // The signed fields from the presign response go in before the file part, and
                    // the server-issued key names the stored object.
                    val filePart = MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("key", presignResponse.presignedUrl.fields.key)
                        .addFormDataPart("AWSAccessKeyId", presignResponse.presignedUrl.fields.awsAccessKeyId)
                        .addFormDataPart("policy", presignResponse.presignedUrl.fields.policy)
                        .addFormDataPart("signature", presignResponse.presignedUrl.fields.signature)
                        .addFormDataPart("file", videoFile.name, requestFile)
                        .build()

                    // Already visible from the first step, and stays so until the upload callback
                    // hides it.
                    findViewById<ComponentProgressIndeterminateOverlay>(R.id.progress).visibility = View.VISIBLE
                    api.uploadSurveyVideo(
                        presignResponse.presignedUrl.url,
                        filePart
                    ).enqueue(object : Callback<ResponseBody> {
                            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            Log.d("Video Question", "Network error")
                            findViewById<ComponentProgressIndeterminateOverlay>(R.id.progress).visibility = View.GONE
                            }

                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            if (response.isSuccessful) {
                                Log.d("Video Question", "Upload successfully")
                                // The displayed name comes from the picked Uri, not from the
                                // server.
                                val fileName = getFileNameFromURL(uri.toString()) ?: "Unknown file name"
                                updateVideoStatus(fileName,true)
                            } else {
                                // A rejected upload leaves the view and the answer as they were.
                                Log.d("Video Question", "Upload failed")
                            }
                            findViewById<ComponentProgressIndeterminateOverlay>(R.id.progress).visibility = View.GONE
                            }
                        })
                } else {
                    findViewById<ComponentProgressIndeterminateOverlay>(R.id.progress).visibility = View.GONE
                }
            }
        })
    }

    /**
     * Shows the uploaded state only when both a name and the uploaded flag are present. For
     * example, (null, false) shows the upload button and clears the answer, while ("clip.mp4",
     * true) shows the name and delete icon and reports the album id.
     */
    fun updateVideoStatus(fileName: String?, isUploaded: Boolean) {
        if (!isUploaded || fileName == null) {
            findViewById<ComponentButton>(R.id.uploadVideoButton).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.deleteImageView).visibility = View.GONE
            findViewById<TextView>(R.id.resultTextView).text = ""
        } else {
            findViewById<ComponentButton>(R.id.uploadVideoButton).visibility = View.GONE
            findViewById<ImageView>(R.id.deleteImageView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.resultTextView).text = fileName
        }
        checkUserAnswer(isUploaded && fileName != null)
    }

    /**
     * The validator is attached after super so it lands on the view model that the base class has
     * just set.
     */
    override fun setViewModel(viewModels: Map<String, SurveyItemViewModel>) {
        super.setViewModel(viewModels)
        viewModel.validator = VideoValidator()
    }
}
