/*
 * Binds a leaderboard-snapshot feed card that shows a timestamp, up to three top scorers with
 * name, score and avatar, and a button that opens the full leaderboard. The constructor inflates
 * the card layout and caches its views once per holder. configure is called for each bind: it
 * reapplies theme colours, sets the time, shows only as many scorer rows as there are scorers,
 * fills each shown row, and rewires the button. It then hands the shared footer to FeedViewHelper,
 * together with the user-click callback.
 */
package com.sydato.android.feed.ui

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.sydato.android.R
import com.sydato.android.leaderboard.LeaderboardActivity
import com.sydato.attendees.publicprofile.PublicProfileLauncher
import com.sydato.models.feed.card.LeaderboardSnapshot
import com.sydato.module_common.GuideParams
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.ui.AvatarPlaceholderDrawer
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.component.DateTimeTextView
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.CircleTransformation
import com.squareup.picasso.Picasso

import java.util.Date

/**
 * The layout is inflated with attachToRoot false because the RecyclerView attaches the item view
 * itself. The callback is only used by the footer.
 */
class ViewHolderLeaderboardSnapshot(
    parent: ViewGroup,
    private val onUserClickedCallback: PublicProfileLauncher.OnUserClickedCallback,
) : RecyclerView.ViewHolder(
    LayoutInflater.from(
        parent.context,
    ).inflate(
        R.layout.feed_card_leaderboard_snapshot,
        parent,
        false,
    ),
) {

    /**
     * Taken from the item view at construction, then reused for colours, strings and Picasso on
     * every bind.
     */
    var context: Context = itemView.context
    var resources: Resources = itemView.resources

    var timeText: DateTimeTextView = itemView.findViewById(R.id.timeText)

    var topOneName: TextView = itemView.findViewById(R.id.topOneName)
    var topOneScore: TextView = itemView.findViewById(R.id.topOneScore)
    var topOneAvatar: ImageView = itemView.findViewById(R.id.topOneAvatar)
    var topOneRank: TextView = itemView.findViewById(R.id.topOneRank)

    var topTwoName: TextView = itemView.findViewById(R.id.topTwoName)
    var topTwoScore: TextView = itemView.findViewById(R.id.topTwoScore)
    var topTwoAvatar: ImageView = itemView.findViewById(R.id.topTwoAvatar)
    var topTwoRank: TextView = itemView.findViewById(R.id.topTwoRank)

    var topThreeName: TextView = itemView.findViewById(R.id.topThreeName)
    var topThreeScore: TextView = itemView.findViewById(R.id.topThreeScore)
    var topThreeAvatar: ImageView = itemView.findViewById(R.id.topThreeAvatar)
    var topThreeRank: TextView = itemView.findViewById(R.id.topThreeRank)

    var viewLeaderboardButton: ComponentButton = itemView.findViewById(
        R.id.viewLeaderboardButton,
    )

    /**
     * Runs on every configure, so recycled holders pick up the current theme's card background and
     * text colours.
     */
    private fun applyTheme() {
        val cardSurface = AppThemeUtil.getColor(context, R.color.card_bgd)
        itemView.findViewById<ConstraintLayout>(R.id.topThreeView).setBackgroundColor(cardSurface)

        val cardSurfaceText = AppThemeUtil.getColor(context, R.color.card_text_main)
        topOneName.setTextColor(cardSurfaceText)
        topOneScore.setTextColor(cardSurfaceText)
        topOneRank.setTextColor(cardSurfaceText)

        topTwoName.setTextColor(cardSurfaceText)
        topTwoScore.setTextColor(cardSurfaceText)
        topTwoRank.setTextColor(cardSurfaceText)

        topThreeName.setTextColor(cardSurfaceText)
        topThreeScore.setTextColor(cardSurfaceText)
        topThreeRank.setTextColor(cardSurfaceText)
    }

    private fun setAvatar(imageView: ImageView, url: String?, text: String?) {
        // The placeholder is drawn from the first name, or from a single space when the name is
        // null. It serves as the image for an empty URL, and as the loading and error image
        // otherwise.
        val placeholder = AvatarPlaceholderDrawer.createAvatar(imageView.context, text ?: " ")
        if (url.isNullOrEmpty()) {
            imageView.setImageDrawable(placeholder)
        } else {
            // Picasso scales the image to fit the view with a centre crop and clips it to a
            // circle.
            Picasso.with(context).load(url).transform(CircleTransformation())
                .centerCrop().fit()
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView)
        }
    }

    /**
     * Row n is visible only when scorers >= n. For example, 2 scorers leaves rows one and two
     * VISIBLE and row three GONE.
     */
    private fun showScorers(scorers: Int) {
        topOneName.visibility = if(scorers >= 1) View.VISIBLE else View.GONE
        topOneScore.visibility = if(scorers >= 1) View.VISIBLE else View.GONE
        topOneAvatar.visibility = if(scorers >= 1) View.VISIBLE else View.GONE
        topOneRank.visibility = if(scorers >= 1) View.VISIBLE else View.GONE

        topTwoName.visibility = if(scorers >= 2) View.VISIBLE else View.GONE
        topTwoScore.visibility = if(scorers >= 2) View.VISIBLE else View.GONE
        topTwoAvatar.visibility = if(scorers >= 2) View.VISIBLE else View.GONE
        topTwoRank.visibility = if(scorers >= 2) View.VISIBLE else View.GONE

        topThreeName.visibility = if(scorers >= 3) View.VISIBLE else View.GONE
        topThreeScore.visibility = if(scorers >= 3) View.VISIBLE else View.GONE
        topThreeAvatar.visibility = if(scorers >= 3) View.VISIBLE else View.GONE
        topThreeRank.visibility = if(scorers >= 3) View.VISIBLE else View.GONE
    }

    fun configure(leaderboardSnapshot: LeaderboardSnapshot, showReactions: Boolean) {
        applyTheme()
        // score is treated as seconds since the epoch. It is converted to Long before multiplying
        // by 1000, so 1,600,000,000 seconds becomes 1,600,000,000,000 milliseconds without
        // overflowing an Int.
        val date = Date(leaderboardSnapshot.score.toLong() * 1000)
        timeText.setDate(date)

        val topScorers = leaderboardSnapshot.topScorers
        if (!topScorers.isNullOrEmpty()) {

            showScorers(topScorers.size)

            val first = topScorers.getOrNull(0)
            val firstName = first?.firstName
            // The anonymous string is chosen when the first name is null or empty. Both name parts
            // are passed either way, so the chosen format string decides which of them appear.
            val text = resources.getString(
                if (firstName.isNullOrEmpty())
                    R.string.LEADERBOARD_ANONYMOUS
                else
                    R.string.LEADERBOARD_FIRST_LAST_NAME,
                first?.firstName,
                first?.lastName
            )

            topOneName.text = text
            // The score is inserted into the LEADERBOARD_SCORE format string. A null entry passes
            // a null score.
            topOneScore.text = resources.getString(R.string.LEADERBOARD_SCORE, first?.score)
            setAvatar(topOneAvatar, first?.avatarUrl, first?.firstName)


            // These size checks match showScorers, so only rows that were made visible get filled
            // in.
            if(topScorers.size >= 2) {
                val second = topScorers.getOrNull(1)

                val secondName = second?.firstName
                val secondText = resources.getString(
                    if (secondName.isNullOrEmpty())
                        R.string.LEADERBOARD_ANONYMOUS
                    else
                        R.string.LEADERBOARD_FIRST_LAST_NAME,
                    second?.firstName,
                    second?.lastName
                )

                topTwoName.text = secondText
                topTwoScore.text = resources.getString(R.string.LEADERBOARD_SCORE, second?.score)
                setAvatar(topTwoAvatar, second?.avatarUrl, second?.firstName)
            }

            if(topScorers.size >= 3) {
                val third = topScorers.getOrNull(2)

                val thirdName = third?.firstName
                val thirdText = resources.getString(
                    if (thirdName.isNullOrEmpty())
                        R.string.LEADERBOARD_ANONYMOUS
                    else
                        R.string.LEADERBOARD_FIRST_LAST_NAME,
                    third?.firstName,
                    third?.lastName
                )
                topThreeName.text = thirdText
                topThreeScore.text = resources.getString(R.string.LEADERBOARD_SCORE, third?.score)
                setAvatar(topThreeAvatar, third?.avatarUrl, third?.firstName)
            }
        }

        // The listener is replaced on each bind. It opens LeaderboardActivity with GuideParams for
        // GlobalsUtil.GUIDE_ID attached as extras.
        viewLeaderboardButton.setOnClickListener {
            val intent = Intent(itemView.context, LeaderboardActivity::class.java)
            GuideParams(GlobalsUtil.GUIDE_ID).setAsExtras(intent)
            itemView.context.startActivity(intent)
        }

        // The footer gets this holder, the snapshot, the reactions flag and the user-click
        // callback.
        FeedViewHelper.configureFeedCardFooter(this, leaderboardSnapshot, showReactions, onUserClickedCallback)
    }
}
