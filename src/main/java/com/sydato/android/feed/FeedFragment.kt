/*
 * Each onCreateView builds a plain RecyclerView and starts one fetch of the current guide's feed.
 * The callback replaces the shared cards list and redraws, and the adapter reads that list
 * directly. The adapter has two view types: LeaderboardSnapshot cards get the shared snapshot
 * holder, and every other card is bound as a Post, so the list must hold only these two kinds.
 * Taps on users in either kind open their public profile.
 */
package com.sydato.android.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydato.android.R
import com.sydato.android.feed.ui.FeedViewHelper
import com.sydato.android.feed.ui.ViewHolderLeaderboardSnapshot
import com.sydato.android.rest.api.FeedApi
import com.sydato.android.rest.response.GetFeedResponse
import com.sydato.attendees.publicprofile.PublicProfileLauncher
import com.sydato.models.feed.card.FeedCard
import com.sydato.models.feed.card.LeaderboardSnapshot
import com.sydato.models.feed.card.Post
import com.sydato.module_common.fragment.ModuleFragment
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.util.ToastUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The guide's feed: its cards, newest first. Leaderboard snapshots show their top scorers; posts
 * (text or photo) show their author and content; each card's footer opens its details.
 */
class FeedFragment : ModuleFragment() {

    private val cards = mutableListOf<FeedCard>()
    /**
     * Built once per fragment and shared by both holder kinds; the context is looked up only at
     * tap time.
     */
    private val onUserClicked = PublicProfileLauncher.OnUserClickedCallback { user -> PublicProfileLauncher().start(requireContext(), user) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.id = R.id.feedList
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = FeedAdapter()
        RetrofitProvider.newBuilderApi(FeedApi::class.java).getFeed(guide.guideId).enqueue(object : Callback<GetFeedResponse> {
            override fun onResponse(call: Call<GetFeedResponse>, response: Response<GetFeedResponse>) {
                val feed = response.body()
                if (feed == null) {
                    // A missing body, whether from an error status or an empty success, takes the
                    // failure path, so the user sees the same toast.
                    onFailure(call, IllegalStateException("HTTP " + response.code()))
                    return
                }
                cards.clear()
                // Posts and snapshots are merged and ordered by score, highest first, and the sort
                // is stable, so equal scores keep posts ahead of snapshots. Example: post scores 5
                // and 2 with a snapshot at 3 give post 5, snapshot 3, post 2.
                cards.addAll((feed.posts + feed.leaderboardSnapshots).sortedByDescending { it.score })
                list.adapter?.notifyDataSetChanged()
            }

            override fun onFailure(call: Call<GetFeedResponse>, t: Throwable) {
                // The fragment may be detached by the time the call ends; then no toast is shown.
                context?.let { ToastUtil.showToastBottom(it, R.string.UNKNOWN_ERROR) }
            }
        })
        return list
    }

    private inner class PostViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.feed_card_post, parent, false))

    private inner class FeedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = cards.size

        override fun getItemViewType(position: Int) = if (cards[position] is LeaderboardSnapshot) SNAPSHOT else POST

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == SNAPSHOT) ViewHolderLeaderboardSnapshot(parent, onUserClicked) else PostViewHolder(parent)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val card = cards[position]
            if (holder is ViewHolderLeaderboardSnapshot) {
                // Snapshot holders return early, because the post-only steps below would fail the
                // Post cast.
                holder.configure(card as LeaderboardSnapshot, true)
                return
            }
            val post = card as Post
            holder.itemView.findViewById<TextView>(R.id.feedCardAuthor).text = post.author?.getName(holder.itemView.context)
            FeedViewHelper.setFeedCardContent(holder.itemView, post, post.photo?.url, null, null, onUserClicked)
            FeedViewHelper.configureFeedCardFooter(holder, post, true, onUserClicked)
        }
    }

    private companion object {
        const val POST = 0
        const val SNAPSHOT = 1
    }
}
