/*
 * Hosts the conversation list page and reloads it each time the screen resumes; the action bar
 * offers search and up navigation. While resumed, it listens on the default EventBus for
 * StartAConversationEvent and answers by opening the current guide's attendee list.
 */
package com.sydato.chat.conversationlist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.sydato.attendees.AttendeesActivity
import com.sydato.chat.R
import com.sydato.chat.search.ConversationSearchActivity
import com.sydato.module_common.GuideParams
import com.sydato.module_common.activity.GuidebookActivity
import com.sydato.persistence.util.GlobalsUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The notification center's messages: the signed-in user's conversations, with a search. Starting
 * a conversation goes to the open guide's attendees, from whom the user picks someone to message.
 */
class ConversationListActivity : GuidebookActivity() {

    companion object {
        @JvmStatic
        fun makeIntent(context: Context): Intent = Intent(context, ConversationListActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation_list)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause keeps the calls paired, so the event is
        // handled only while this screen is in front and registration never doubles.
        EventBus.getDefault().register(this)
        // Refreshing on every resume picks up conversations that changed while another screen was
        // showing.
        findViewById<ConversationListPageView>(R.id.conversationListPage).refresh()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.conversation_list, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.searchConversations -> {
            ConversationSearchActivity.start(this)
            true
        }
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: StartAConversationEvent) {
        // With no positive guide id the event is dropped silently, since the attendee list is
        // opened with a guide.
        if (GlobalsUtil.GUIDE_ID > 0) {
            val intent = Intent(this, AttendeesActivity::class.java)
            GuideParams(GlobalsUtil.GUIDE_ID).setAsExtras(intent)
            startActivity(intent)
        }
    }
}
