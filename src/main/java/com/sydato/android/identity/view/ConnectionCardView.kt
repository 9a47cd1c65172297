/*
 * Inflates its own layout and wires the close button to a replaceable callback. setGuide must come
 * before setScanResult, which looks up the scanned code within that guide and fills the name and
 * avatar from the answer. Only one lookup is pending at a time, because a new scan cancels the
 * previous one.
 */
package com.sydato.android.identity.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sydato.android.R
import com.sydato.android.identity.util.IdentityApi
import com.sydato.models.User
import com.sydato.models.scanning.IdentityScanResult
import com.sydato.models.util.UserUtil
import com.sydato.persistence.BaseSessionState
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.component.CircularUserImageView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The card that slides up over the scanner with the attendee whose badge was scanned. */
class ConnectionCardView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private var guide: Guide? = null
    /**
     * Does nothing by default, so a close tap before setOnCloseListener is ignored.
     */
    private var onClose: () -> Unit = {}
    private var pending: Call<User>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_connection_card, this, true)
        // onClose is read at tap time, so a later setOnCloseListener still takes effect.
        findViewById<View>(R.id.connectionClose).setOnClickListener { onClose() }
    }

    fun setOnCloseListener(listener: () -> Unit) {
        onClose = listener
    }

    fun setGuide(guide: Guide) {
        this.guide = guide
    }

    fun setScanResult(result: IdentityScanResult) {
        // Without a guide nothing happens, and the text and any pending call stay as they were.
        val guide = guide ?: return
        val name = findViewById<TextView>(R.id.connectionName)
        name.setText(R.string.LOADING)
        pending?.cancel()
        // The session's data goes in the Authorization header and may be null, which the header's
        // nullable parameter allows.
        val token = BaseSessionState.getInstance().data
        pending = RetrofitProvider.newBuilderApi(IdentityApi::class.java)
            .getScannedAttendee(token, guide.guideId, result.code)
        pending?.enqueue(object : Callback<User> {
            override fun onResponse(call: Call<User>, response: Response<User>) {
                val user = response.body()
                // A non-successful status or a missing body shows the attendee as not found. Only
                // a body fills the avatar and the name.
                if (response.isSuccessful && user != null) {
                    findViewById<CircularUserImageView>(R.id.connectionAvatar).setUser(user)
                    name.text = UserUtil.getName(context, user.firstName, user.lastName)
                } else {
                    name.setText(R.string.ATTENDEE_NOT_FOUND)
                }
            }

            override fun onFailure(call: Call<User>, t: Throwable) {
                // A call canceled by a newer scan stays silent, so its failure cannot overwrite
                // the newer result.
                if (!call.isCanceled) {
                    name.setText(R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN)
                }
            }
        })
    }
}
