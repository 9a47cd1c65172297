// Stand-in for the synthetic view properties that Kotlin's android-extensions plugin (which can't
// run here) generates for layout activity_conversation: each finds its view by id.
package kotlinx.android.synthetic.main.activity_conversation

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.sydato.chat.R
import com.sydato.chat.conversation.ConversationRecyclerView
import com.sydato.chat.conversation.view.TypingIndicatorView
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay

/**
 * Each access runs findViewById anew, while the plugin caches views per activity.
 */
val Activity.send: View get() = findViewById(R.id.send)
val Activity.attachImage: View get() = findViewById(R.id.attachImage)
val Activity.composerMessageText: EditText get() = findViewById(R.id.composerMessageText)
val Activity.composerBackground: View get() = findViewById(R.id.composerBackground)
val Activity.loading: ComponentProgressIndeterminateOverlay get() = findViewById(R.id.loading)
val Activity.conversationRecyclerView: ConversationRecyclerView get() = findViewById(R.id.conversationRecyclerView)
val Activity.typingIndicator: TypingIndicatorView get() = findViewById(R.id.typingIndicator)
