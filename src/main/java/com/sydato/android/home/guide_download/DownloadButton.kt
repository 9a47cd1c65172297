/*
 * A bindable button on the download sheet whose label and action depend on whether the guide set
 * already holds the guide. A click checks again at that moment: a held guide opens by its guide
 * link; otherwise the guide is fetched with the passphrase from the download extras. The button is
 * disabled while the request runs. Success installs the response text, rebinds and starts the
 * privacy prompt; any failure rebinds and shows a toast.
 */
package com.sydato.android.home.guide_download

import android.content.Context
import android.util.AttributeSet
import android.widget.Toast
import com.sydato.android.R
import com.sydato.android.app.activity.guide.container.ContainerActivity
import com.sydato.bindableadapter.Bindable
import com.sydato.module_common.GuideParams
import com.sydato.persistence.guideset.GuideSet
import com.sydato.persistence.home.GuidesApi
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.component.ComponentButton
import com.sydato.util.router.UriLauncher
import okhttp3.ResponseBody
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The download sheet's button: "Get" downloads the guide's document from the backend, installs it
 * in the guide set and opens the guide; "Open" opens a guide already on this device.
 */
class DownloadButton(context: Context, attrs: AttributeSet?) : ComponentButton(context, attrs), Bindable<GuideDownloadData> {

    /**
     * Set by bindObject, which must run before a click.
     */
    private lateinit var data: GuideDownloadData

    init {
        setOnClickListener {
            if (GuideSet.get().contains(data.guide.id)) openGuide() else download()
        }
    }

    override fun bindObject(data: GuideDownloadData) {
        this.data = data
        // Rebinding re-enables the button; this is how both success and failure end the disabled
        // downloading state.
        isEnabled = true
        setText(if (GuideSet.get().contains(data.guide.id)) R.string.OPEN_BUTTON else R.string.GET)
    }

    private fun download() {
        isEnabled = false
        setText(R.string.DOWNLOADING)
        RetrofitProvider.newBuilderApi(GuidesApi::class.java)
            .downloadGuide(data.guide.id, data.downloadExtras.passphrase)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        // An HTTP error or an empty body goes through onFailure too, so every
                        // failed path shows the same toast.
                        onFailure(call, IllegalStateException("HTTP " + response.code()))
                        return
                    }
                    try {
                        GuideSet.get().install(body.string())
                    } catch (e: IOException) {
                        onFailure(call, e)
                        return
                    }
                    // Rebinding after the install sets the label from the guide set again.
                    bindObject(data)
                    // A guide just downloaded opens asking a signed-in attendee for privacy consent.
                    context.startActivity(ContainerActivity.makePrivacyPromptIntent(context, GuideParams(data.guide.id.toLong())))
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    bindObject(data)
                    Toast.makeText(context, R.string.GUIDE_DOWNLOAD_FAILED, Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun openGuide() {
        UriLauncher.launch("gb://guide/" + data.guide.id, context)
    }
}
