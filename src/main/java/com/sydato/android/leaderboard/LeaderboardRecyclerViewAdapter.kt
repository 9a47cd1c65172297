/*
 * Feeds a RecyclerView leaderboard: setItems splits the incoming list into the first three users,
 * drawn together in one header row at position 0, and the remaining users, each drawn as its own
 * row after the header. The header row also carries buttons that open the point-value or
 * earning-history modal or start sign-up, plus a banner shown while earning is inactive. Both
 * modals and the active flag are handed in through setters and read by the inner view holders only
 * at bind time; those setters do not notify, so a change shows on the next bind. In both row kinds
 * the current user's entry is highlighted and opens the earning-history modal when clicked.
 */
package com.sydato.android.leaderboard

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.sydato.android.R
import com.sydato.android.registration.SignUpForkActivity
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.ui.AvatarPlaceholderDrawer
import com.sydato.ui.component.Keyline
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.CircleTransformation
import com.squareup.picasso.Picasso

class LeaderboardRecyclerViewAdapter(val activity: AppCompatActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Opened by the how-to button; while null, that click does nothing.
     */
    private var pointValueModal: PointValueModalFragment? = null
    /**
     * Opened by the my-points button and by the current user's name, avatar or row; while null,
     * those clicks do nothing.
     */
    private var earningHistoryModal: EarningHistoryModalFragment? = null

    /**
     * Holds at most three users, and is non-empty exactly when the header row exists.
     */
    private val topThreeUsers = mutableListOf<LeaderboardUserItem>()
    /**
     * Users ranked fourth onward; filled only when the list given to setItems has more than three
     * entries.
     */
    private val items = mutableListOf<LeaderboardUserItem>()
    /**
     * Read when the header binds; the default true keeps the pause banner hidden.
     */
    private var isActive: Boolean = true

    /**
     * The placeholder is built from the name, or from an empty string when the name is null. It is
     * shown directly when there is no URL and used as Picasso's placeholder and error image
     * otherwise, so the view is never left blank.
     */
    private fun setAvatar(imageView: ImageView?, photoUrl: String?, name: String?) {
        val placeholderDrawable: Drawable = AvatarPlaceholderDrawer.createAvatar(imageView?.context, name ?: "")
        if (!photoUrl.isNullOrEmpty()) {
            Picasso
                .with(imageView?.context)
                .load(photoUrl)
                .transform(CircleTransformation())
                .centerCrop()
                .fit()
                .placeholder(placeholderDrawable)
                .error(placeholderDrawable)
                .into(imageView)
        } else {
            imageView?.setImageDrawable(placeholderDrawable)
        }
    }

    /**
     * One header row if any top users exist, plus one row per remaining user: 10 users give 3 + 7,
     * so 8 rows; an empty list gives 0 rows.
     */
    override fun getItemCount(): Int = items.size + if (topThreeUsers.isEmpty()) 0 else 1

    // The first row holds the top three users; every other row is a single user.
    override fun getItemViewType(position: Int): Int {
        // These type numbers must match the check in onCreateViewHolder, and the casts in
        // onBindViewHolder rely on position 0 being the header.
        return if (position == 0) {
            0
        } else {
            1
        }
    }

    /**
     * Rows after the header map to items[index - 1], and the rank is index + 3 because the header
     * holds ranks 1 to 3: position 1 shows items[0] as rank 4.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, index: Int) {
        if (index == 0) {
            (viewHolder as LeaderboardTopThreeItemViewHolder)
                .onBind(topThreeUsers)
        } else {
            (viewHolder as LeaderboardUserItemViewHolder)
                .onBind(items[index - 1], index + 3)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            LeaderboardTopThreeItemViewHolder(parent)
        } else {
            LeaderboardUserItemViewHolder(parent)
        }
    }

    fun setEarningHistoryModal(earningHistoryModal: EarningHistoryModalFragment?) {
        this.earningHistoryModal = earningHistoryModal
    }

    fun setIsActive(isActive: Boolean) {
        this.isActive = isActive
    }

    /**
     * Rank comes only from the order of itemList, because nothing here sorts it. With three or
     * fewer users, all of them go to the header and no user rows follow. notifyDataSetChanged then
     * rebinds every row.
     */
    fun setItems(itemList: List<LeaderboardUserItem>) {
        topThreeUsers.clear()
        items.clear()
        if (itemList.size > 3) {
            topThreeUsers.addAll(itemList.subList(0, 3))
            items.addAll(itemList.subList(3, itemList.size))
        } else {
            topThreeUsers.addAll(itemList)
        }
        notifyDataSetChanged()
    }

    fun setPointValueModal(pointValueModal: PointValueModalFragment?) {
        this.pointValueModal = pointValueModal
    }

    /**
     * Header row showing ranks 1 to 3, the action buttons and the pause banner.
     */
    inner class LeaderboardTopThreeItemViewHolder(private val parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater
            .from(parent.context)
            .inflate(R.layout.leaderboard_top_three_users_row_view, parent, false)
    ) {
        private val topOneName: TextView = itemView.findViewById(R.id.topOneName)
        private val topOneScore: TextView = itemView.findViewById(R.id.topOneScore)
        private val topOneAvatar: ImageView = itemView.findViewById(R.id.topOneAvatar)
        private val topOneRank: TextView = itemView.findViewById(R.id.topOneRank)

        private val topTwoName: TextView = itemView.findViewById(R.id.topTwoName)
        private val topTwoScore: TextView = itemView.findViewById(R.id.topTwoScore)
        private val topTwoAvatar: ImageView = itemView.findViewById(R.id.topTwoAvatar)
        private val topTwoRank: TextView = itemView.findViewById(R.id.topTwoRank)

        private val topThreeName: TextView = itemView.findViewById(R.id.topThreeName)
        private val topThreeScore: TextView = itemView.findViewById(R.id.topThreeScore)
        private val topThreeAvatar: ImageView = itemView.findViewById(R.id.topThreeAvatar)
        private val topThreeRank: TextView = itemView.findViewById(R.id.topThreeRank)

        private val howToButton: AppCompatButton = itemView.findViewById(R.id.howToButton)
        private val loginButton: AppCompatButton = itemView.findViewById(R.id.loginButton)
        private val myPointsButton: AppCompatButton = itemView.findViewById(R.id.myPointsButton)

        private val pauseBanner: TextView = itemView.findViewById(R.id.pauseBanner)
        /**
         * Looked up with another package's R ids, and hidden or shown together with pauseBanner.
         */
        private val keyline: Keyline = itemView.findViewById(com.sydato.chat.R.id.keyline)

        private val rowView: LinearLayout = itemView.findViewById(R.id.row_view)
        private val context: Context = itemView.context

        private val res: Resources = itemView.resources

        /**
         * Runs on every bind, so the colors come from AppThemeUtil each time the row is bound
         * rather than once when the holder is made.
         */
        private fun applyTheme() {
            var color = AppThemeUtil.getColor(context, R.color.list_header_bgd)
            rowView.setBackgroundColor(color)
            itemView.setBackgroundColor(color)
            itemView.findViewById<ConstraintLayout>(R.id.topThreeView).setBackgroundColor(color)

            color = AppThemeUtil.getColor(context, R.color.list_header_text)
            topOneName.setTextColor(color)
            topOneScore.setTextColor(color)
            topOneRank.setTextColor(color)

            topTwoName.setTextColor(color)
            topTwoScore.setTextColor(color)
            topTwoRank.setTextColor(color)

            topThreeName.setTextColor(color)
            topThreeScore.setTextColor(color)
            topThreeRank.setTextColor(color)

            color = AppThemeUtil.getColor(context, R.color.app_bgd_link)
            loginButton.setTextColor(color)
            myPointsButton.setTextColor(color)
        }

        private fun setActiveEarningState(isActive: Boolean) {
            // Holds a visibility value, not a flag: inactive earning makes the banner and keyline
            // VISIBLE.
            val showInactiveBanner = if (isActive) View.GONE else View.VISIBLE
            keyline.visibility = showInactiveBanner
            pauseBanner.visibility = showInactiveBanner
        }

        /**
         * The how-to button is always shown; login shows only without a current user and my-points
         * only with one.
         */
        private fun setLoggedInButtonState(isLoggedIn: Boolean) {
            if (isLoggedIn) {
                loginButton.visibility = View.GONE
                howToButton.visibility = View.VISIBLE
                myPointsButton.visibility = View.VISIBLE
            } else {
                loginButton.visibility = View.VISIBLE
                howToButton.visibility = View.VISIBLE
                myPointsButton.visibility = View.GONE
            }
        }

        /**
         * GONE rather than INVISIBLE, so a missing third user takes up no space.
         */
        private fun setTopThreeItemVisibility(isVisible: Boolean) {
            val visibility = if (isVisible) View.VISIBLE else View.GONE
            topThreeRank.visibility = visibility
            topThreeAvatar.visibility = visibility
            topThreeName.visibility = visibility
            topThreeScore.visibility = visibility
        }

        private fun setTopTwoItemVisibility(isVisible: Boolean) {
            val visibility = if (isVisible) View.VISIBLE else View.GONE
            topTwoRank.visibility = visibility
            topTwoAvatar.visibility = visibility
            topTwoName.visibility = visibility
            topTwoScore.visibility = visibility
        }

        /**
         * The anonymous string is chosen when the first name is null or empty, but both names are
         * still passed as format arguments. The current user is matched by comparing the item id
         * with the current user's id as text; with no current user that text is "null". The else
         * branch resets the color and clears the listeners, because recycled views keep what an
         * earlier bind set.
         */
        private fun setTopUserView(itemInfo: LeaderboardUserItem, name: TextView?, score: TextView?, avatar: ImageView?) {
            setAvatar(avatar, itemInfo.avatarUrl, itemInfo.firstName)
            name?.text = res.getString(
                if (itemInfo.firstName.isNullOrEmpty()) {
                    R.string.LEADERBOARD_ANONYMOUS
                } else {
                    R.string.LEADERBOARD_FIRST_LAST_NAME
                },
                itemInfo.firstName,
                itemInfo.lastName
            )
            score?.text = res.getString(R.string.LEADERBOARD_SCORE, itemInfo.score)

            if (GlobalsUtil.CURRENT_USER?.id.toString() == itemInfo.id) {
                name?.setTextColor(AppThemeUtil.getColor(context, R.color.app_bgd_link))
                avatar?.setOnClickListener {
                    earningHistoryModal?.show(activity)
                }
                name?.setOnClickListener {
                    earningHistoryModal?.show(activity)
                }
            } else {
                name?.setTextColor(AppThemeUtil.getColor(context, R.color.list_header_text))
                avatar?.setOnClickListener(null)
                name?.setOnClickListener(null)
            }
        }

        /**
         * Listeners are reassigned on each bind, so they use the modal fields as they stand when
         * clicked. The first slot has no visibility toggle and is always shown. An empty list
         * returns after the buttons are set, leaving the user slots as they were; through this
         * adapter the header is bound only when topThreeUsers is non-empty.
         */
        fun onBind(itemList: List<LeaderboardUserItem>) {
            applyTheme()

            howToButton.setOnClickListener {
                pointValueModal?.show(activity)
            }

            loginButton.setOnClickListener {
                SignUpForkActivity.start(activity)
            }

            myPointsButton.setOnClickListener {
                earningHistoryModal?.show(activity)
            }

            setLoggedInButtonState(GlobalsUtil.CURRENT_USER != null)
            setActiveEarningState(this@LeaderboardRecyclerViewAdapter.isActive)

            if (itemList.isEmpty()) {
                return
            }
            setTopUserView(itemList[0], topOneName, topOneScore, topOneAvatar)
            // More than two entries means all three slots are filled, because setItems never puts
            // more than three users here.
            if (itemList.size > 2) {
                setTopTwoItemVisibility(true)
                setTopUserView(itemList[1], topTwoName, topTwoScore, topTwoAvatar)
                setTopThreeItemVisibility(true)
                setTopUserView(itemList[2], topThreeName, topThreeScore, topThreeAvatar)
            } else if (itemList.size == 2) {
                setTopTwoItemVisibility(true)
                setTopUserView(itemList[1], topTwoName, topTwoScore, topTwoAvatar)
                setTopThreeItemVisibility(false)
            } else {
                setTopTwoItemVisibility(false)
                setTopThreeItemVisibility(false)
            }
        }
    }

    /**
     * Row for one user ranked fourth or lower, taking its rank from the adapter.
     */
    inner class LeaderboardUserItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.view_holder_leaderboard_user_item, parent, false)
    ) {
        private val context = itemView.context
        private val nameView: TextView = itemView.findViewById(com.sydato.chat.R.id.name)
        private val rankView: TextView = itemView.findViewById(R.id.rank)
        private val scoreView: TextView = itemView.findViewById(R.id.score)
        private val avatarView: ImageView = itemView.findViewById(R.id.avatarView)

        private fun applyTheme() {
            val color = AppThemeUtil.getColor(context, R.color.row_text_main)
            rankView.setTextColor(color)
            nameView.setTextColor(color)
            scoreView.setTextColor(color)
            itemView.setBackgroundColor(AppThemeUtil.getColor(context, R.color.row_bgd))
        }

        fun onBind(itemInfo: LeaderboardUserItem, rank: Int) {
            // Resets the name color on every bind, so the non-matching branch below only has to
            // undo the bold style and the click listener.
            applyTheme()
            rankView.text = rank.toString()

            val res = itemView.resources
            nameView.text = res.getString(
                if (itemInfo.firstName.isNullOrEmpty()) {
                    R.string.LEADERBOARD_ANONYMOUS
                } else {
                    R.string.LEADERBOARD_FIRST_LAST_NAME
                },
                itemInfo.firstName,
                itemInfo.lastName
            )
            scoreView.text = res.getString(R.string.LEADERBOARD_SCORE, itemInfo.score)
            setAvatar(avatarView, itemInfo.avatarUrl, itemInfo.firstName)
            // Same text comparison as in the header, with the sides swapped: with no current user
            // the right side is "null".
            if (itemInfo.id == GlobalsUtil.CURRENT_USER?.id.toString()) {
                // Keeps the view's current typeface family and only adds bold.
                nameView.setTypeface(nameView.typeface, Typeface.BOLD)
                nameView.setTextColor(AppThemeUtil.getColor(context, R.color.app_bgd_link))
                itemView.setOnClickListener {
                    earningHistoryModal?.show(activity)
                }
            } else {
                // A null typeface with NORMAL drops the bold a recycled row may still carry from
                // the current user.
                nameView.setTypeface(null, Typeface.NORMAL)
                itemView.setOnClickListener(null)
            }
        }
    }
}
