/*
 * Shows a text message from another chat member with an optional avatar beside the bubble. Binding
 * reuses TextMessageView's text and links, then builds UserMetadata from the sender's member
 * attributes. setAvatarVisible reads that lateinit field, so calling it before bindObject throws;
 * hiding the avatar skips the read.
 */
package com.sydato.chat.conversation.view.messages

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.sydato.chat.R
import com.sydato.chat.conversation.messages.TheirTextMessage
import com.sydato.chat.util.UserMetadata
import com.sydato.models.util.UserUtil
import com.sydato.ui.component.CircularUserImageView

class TheirTextMessageView(context: Context, attrs: AttributeSet) : TextMessageView<TheirTextMessage>(context, attrs) {

    private lateinit var userMetadata: UserMetadata

    private val messageAvatar: CircularUserImageView
        get() = findViewById(R.id.messageAvatar)

    override fun bindObject(message: TheirTextMessage) {
        super.bindObject(message)

        userMetadata = UserMetadata(message.twilioMessage.member.attributes)
    }

    fun setAvatarVisible(visible: Boolean) {
        messageAvatar.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            val md = this.userMetadata

            // With no avatar URL the avatar shows the first name for display; with one it loads
            // the URL and gets the full name.
            if (md.avatar.isNullOrEmpty()) {
                messageAvatar.setName(UserUtil.getFirstNameForDisplay(md.firstName, md.lastName))
            } else {
                messageAvatar.setUrl(md.avatar, UserUtil.getName(md.firstName, md.lastName))
            }
        }
    }
}
