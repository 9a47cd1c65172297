/*
 * Opens a chat channel with a given user. The intent must carry a user ID and may also carry a
 * chat context and a guide ID. onCreate reads these extras and waits for ChatManager to supply a
 * ChatClient. Only then does it call createChannel, handing the response to CreateChatByIdCallback
 * with the context and guide ID. If the client is not initialized or reports an error,
 * finishWithError shows a toast and closes the activity with a fade-out.
 */
package com.sydato.chat.createchat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.sydato.chat.R
import com.sydato.chat.chatmanager.ChatManager
import com.sydato.chat.util.ChatApi
import com.sydato.chat.util.CreateChannelBody
import com.sydato.module_common.activity.GuidebookActivity
import com.sydato.rest.rest.RetrofitProvider
import com.twilio.chat.ChatClient

class CreateChatByIdActivity : GuidebookActivity() {

    private val chatApi = RetrofitProvider.newBuilderApi(ChatApi::class.java)
    companion object {
        private const val userIdKey = "userId"
        private const val chatContextKey = "chatContext"
        private const val guideIdKey = "guideId"

        // guideId is written only when it is non-null, so a missing extra reads back as -1 in
        // onCreate.
        fun getIntent(context: Context, userId: Int, chatContext: String?, guideId: Int?): Intent {
            val intent = Intent(context, CreateChatByIdActivity::class.java)
            intent.putExtra(userIdKey, userId)
            intent.putExtra(chatContextKey, chatContext)
            if (guideId != null) {
                intent.putExtra(guideIdKey, guideId)
            }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.fade_in_fast, R.anim.hold)
        setContentView(R.layout.activity_create_chat_by_id)
        // -1 marks "no user ID": a missing extra, or an ID of -1 passed to getIntent, throws
        // instead of creating a channel.
        if (intent.extras != null && intent.extras!!.getInt(userIdKey, -1) != -1) {

            val userId = intent.extras!!.getInt(userIdKey)
            val chatContext = intent.getStringExtra(chatContextKey)
            // takeIf turns the -1 default back into null. For example, an intent without a guideId
            // extra sends null in CreateChannelBody.
            val guideId = intent.getIntExtra(guideIdKey, -1).takeIf { it != -1 }

            ChatManager.get(this, object : ChatManager.ChatClientCallback {
                override fun onChatClient(client: ChatClient) {
                    chatApi.createChannel(CreateChannelBody(userId, guideId)).enqueue(CreateChatByIdCallback(this@CreateChatByIdActivity, chatContext, guideId))
                }

                override fun onChatNotInitialized() = finishWithError()
                override fun onError() = finishWithError()
            })

        } else {
            throw IllegalArgumentException("CreateChatByIdActivity started without a user ID!")
        }
    }

    fun finishWithError() {
        Toast.makeText(this, R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN, Toast.LENGTH_SHORT).show()
        finish()
        // Called after finish() so that the exit uses hold and fade-out, mirroring the fade-in set
        // in onCreate.
        overridePendingTransition(R.anim.hold, R.anim.fade_out_fast)
    }
}
