/*
 * Shows the user's joined challenges as a RecyclerView list, one card per JoinedChallengeData.
 * Each item's view type (0 or 1, from hasProgressBar) decides, at creation time, whether a
 * progress layout or a plain status layout is inflated into the card's status container. Binding
 * goes through ChallengeViewHolder.bind, which fills the shared card fields and then the widgets
 * of whichever inner layout that holder has. For progress items, bind also posts an animation that
 * sets the fill bar's width. The adapter holds the list and the activity in mutable fields that
 * later calls read again.
 */
package com.ixsanex.ixsanex.view.challenges.joinedChallenge

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixsanex.ixsanex.R
import com.ixsanex.ixsanex.animation.ResizeWidthAnimation
import com.ixsanex.ixsanex.util.GeneralUtil
import com.ixsanex.ixsanex.widget.TextViewCustomFontType

/**
 * The activity is passed on to every bind; it is needed for dp conversion, the last-day string and
 * colour, and runOnUiThread.
 */
class JoinedChallengesAdapter(
    var challengeList: List<JoinedChallengeData>,
    val clickListener: (JoinedChallengeData)->Unit,
    var activity: FragmentActivity?
):
    RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Builds the card once per holder, so the inner layout chosen here stays with the holder for
     * its whole life. A holder for type 0 is only ever rebound to items that also report type 0.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.challenge_item, parent, false)

        // Type 0 adds challenge_progress_view, any other type adds challenge_status_view. Both are
        // inflated without attaching and then added to the same RelativeLayout.
        if (viewType == 0) {
            val progressView: View = inflater.inflate(
                R.layout.challenge_progress_view,
                view as ViewGroup,
                false
            )
            val layout = view.findViewById<RelativeLayout>(R.id.challenge_status_container)
            layout.addView(progressView)
        } else {
            val statusView: View = inflater.inflate(
                R.layout.challenge_status_view,
                view as ViewGroup,
                false
            )
            val layout = view.findViewById<RelativeLayout>(R.id.challenge_status_container)
            layout.addView(statusView)
        }

        return ChallengeViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // For example, an item with hasProgressBar true gives 0 and gets the progress layout;
        // false gives 1 and gets the status layout.
        return if (challengeList[position].hasProgressBar) 0 else 1

    }

    override fun getItemCount(): Int {
        return challengeList.size
    }

    /**
     * The cast holds because onCreateViewHolder only returns ChallengeViewHolder instances.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ChallengeViewHolder).bind(challengeList[position], clickListener,activity)
    }

    /**
     * Only swaps the field. getItemCount, getItemViewType and onBindViewHolder read it on their
     * next call.
     */
    fun updateChallengeList(newChallengeList: List<JoinedChallengeData>) {
        challengeList = newChallengeList
    }
    /**
     * Affects later binds only. Runnables already posted by bind keep the activity they captured.
     */
    fun passActivity(activity: FragmentActivity?){
        this.activity = activity
    }

    /**
     * Looks up every widget by id on each bind rather than caching references, so each bind works
     * against the current itemView.
     */
    class ChallengeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        /**
         * The days text's original colours, captured once per holder before any last-day colour is
         * applied. Later binds need them to undo that colour.
         */
        private var defaultDaysTextColors: ColorStateList? = null

        /**
         * Every visibility, text and colour is set in both branches of each choice, so a recycled
         * holder shows nothing left over from its previous item.
         */
        fun bind(challenge: JoinedChallengeData, clickListener: (JoinedChallengeData)->Unit, activity: FragmentActivity?){
            val ivBackground = itemView.findViewById<ImageView>(R.id.challenge_item_image)
            // challenge.challenge.image is used as a drawable resource id, not a URL.
            ivBackground.setBackgroundResource((challenge.challenge.image))
            val tvDateRange = itemView.findViewById<TextViewCustomFontType>(R.id.challenge_date_range)
            tvDateRange.text = challenge.challenge.dateRange
            val participantLayout = itemView.findViewById<LinearLayout>(R.id.participantLayout)
            val participantIcon =
                participantLayout.findViewById<ImageView>(R.id.iconParticipant)
            participantIcon.setImageResource(challenge.challenge.participantIcon)
            val participantLabel = itemView.findViewById<LinearLayout>(R.id.participantLayout)
            val tvParticipantNo =
                participantLabel.findViewById<TextViewCustomFontType>(R.id.participantLabel)
            // participantNo is shown as its plain string form, with no formatting.
            tvParticipantNo.text = challenge.challenge.participantNo.toString()
            val tvChallengeTitle =
                itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_title)
            tvChallengeTitle.text = challenge.challenge.title
            // The campaign number is shown only for campaigns and hidden again otherwise, so
            // recycled cards reset.
            if (challenge.challenge.isCampaign){
                itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_number)
                    .visibility = View.VISIBLE
                itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_number)
                    .text = challenge.currentChallenge
            } else {
                itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_number)
                    .visibility = View.GONE
            }
            val tvChallengeType =
                itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_type)
            tvChallengeType.text = challenge.challenge.description
            // Replaced on each bind, so a click always reports the item currently bound here.
            itemView.setOnClickListener{clickListener(challenge)}

            // Campaign challenges pull the status container up, others push it down
            val progressContainer = itemView.findViewById<RelativeLayout>(R.id.challenge_status_container)
            // The cast assumes the container's parent supplies margin-aware layout params.
            val layoutParams = progressContainer.layoutParams as ViewGroup.MarginLayoutParams
            if(challenge.challenge.isCampaign){
                // The dp value is converted to pixels and then truncated. For example, at density
                // 2, -5 dp becomes -10 px.
                val marginInDp = GeneralUtil.convertDpToPixel(-5f, activity)
                layoutParams.topMargin = marginInDp.toInt()
            } else {
                val marginInDp = GeneralUtil.convertDpToPixel(5f, activity)
                layoutParams.topMargin = marginInDp.toInt()
            }
            // Assigning the params again makes the new top margin take effect on the next layout.
            progressContainer.setLayoutParams(layoutParams)


            // Check if it has progress bar and handling logic
            if (challenge.hasProgressBar){
                // Check if its upcoming challenges and show count down days instead
                if(challenge.daysLeft.contains("STARTING")){
                    // A case-sensitive substring test; any daysLeft containing "STARTING" counts
                    // as not yet started.
                    val tvCountDownStatus =
                        itemView.findViewById<TextViewCustomFontType>(R.id.countdown_days_progress)
                    tvCountDownStatus.text = GeneralUtil.fromHtml(challenge.daysLeft)
                    itemView.findViewById<TextViewCustomFontType>(R.id.countdown_days_progress).visibility = View.VISIBLE
                    itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_days_progress).visibility = View.GONE
                    itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_rank_progress).visibility = View.GONE
                    // Only the background bar is hidden here. The animation posted below still
                    // runs in this branch.
                    getBgProgressBar().visibility = View.GONE
                }else{
                    // Progress Bar
                    val tvCurrentChallengeStatus =
                        itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_days_progress)
                    tvCurrentChallengeStatus.text = GeneralUtil.fromHtml(challenge.daysLeft)
                    // Reading textColors after a last-day colour was applied would return that
                    // colour, so the first value seen is stored and reused.
                    val defaultColors = defaultDaysTextColors ?: tvCurrentChallengeStatus.textColors.also { defaultDaysTextColors = it }
                    // Compared ignoring case. activity must be non-null here, or the !! throws.
                    if(challenge.daysLeft.equals(activity!!.getString(R.string.lbl_last_day), true)){
                        // Other items get the layout's original colour back, so recycled holders
                        // do not keep the last-day colour.
                        itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_days_progress)
                            .setTextColor(GeneralUtil.getColor(R.color.challenge_last_day,activity))
                    } else {
                        tvCurrentChallengeStatus.setTextColor(defaultColors)
                    }
                    itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_days_progress)
                        .visibility = View.VISIBLE
                    itemView.findViewById<TextViewCustomFontType>(R.id.countdown_days_progress).visibility = View.GONE

                    // Rank
                    itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_rank_progress)
                        .visibility = View.VISIBLE
                    val tvCurrentChallengeRank =
                        itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_rank_progress)
                    tvCurrentChallengeRank.text = GeneralUtil.fromHtml(challenge.ranking)
                    getBgProgressBar().visibility = View.VISIBLE
                }

                // Posting to the fill bar defers the work until after layout, so the background
                // bar's width is measured. When activity is null, no animation runs.
                itemView.findViewById<View>(R.id.viewProgressBar).post {
                    activity?.runOnUiThread{
                        // hitTargetTimes is passed as the current progress and numOfTimes as the
                        // goal.
                        animateViewProgressBar(getBgProgressBar(), getProgressBar(), challenge.hitTargetTimes, challenge.numOfTimes)
                        getProgressBar().invalidate()
                    }
                }
            }else{ // No progress bar
                // Check if its upcoming challenges and show count down days instead
                if(challenge.daysLeft.contains("STARTING")){
                    // The status layout has no bars, so only the countdown, days and rank texts
                    // are toggled.
                    val tvCountDownStatus =
                        itemView.findViewById<TextViewCustomFontType>(R.id.countdown_days_status)
                    tvCountDownStatus.text = GeneralUtil.fromHtml(challenge.daysLeft)
                    itemView.findViewById<TextViewCustomFontType>(R.id.countdown_days_status).visibility = View.VISIBLE
                    itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_days_status).visibility = View.GONE
                    itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_rank_status).visibility = View.GONE
                }
                // Challenge Status
                else{
                    val tvCurrentChallengeStatus =
                        itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_days_status)
                    tvCurrentChallengeStatus.text = GeneralUtil.fromHtml(challenge.daysLeft)
                    // This shares the same cached colours as the progress branch. A holder only
                    // ever has one of the two layouts, so the cache always comes from the days
                    // view it actually owns.
                    val defaultColors = defaultDaysTextColors ?: tvCurrentChallengeStatus.textColors.also { defaultDaysTextColors = it }
                    // Same case-insensitive last-day match, with the same non-null requirement on
                    // activity.
                    if(challenge.daysLeft.equals(activity!!.getString(R.string.lbl_last_day), true)){
                        itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_days_status)
                            .setTextColor(GeneralUtil.getColor(R.color.challenge_last_day,activity))
                    } else {
                        tvCurrentChallengeStatus.setTextColor(defaultColors)
                    }
                    itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_days_status)
                        .visibility = View.VISIBLE
                    itemView.findViewById<TextViewCustomFontType>(R.id.countdown_days_status).visibility = View.GONE


                    itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_rank_status)
                        .visibility = View.VISIBLE
                    val tvCurrentChallengeRank =
                        itemView.findViewById<TextViewCustomFontType>(R.id.challenge_item_rank_status)
                    tvCurrentChallengeRank.text = GeneralUtil.fromHtml(challenge.ranking)
                }
            }
        }

        /**
         * The background bar's current pixel width and the two counts, as floats, go to
         * GeneralUtil.calculateViewProgressLength. ResizeWidthAnimation then moves the fill bar to
         * that length over 1000 ms.
         */
        private fun animateViewProgressBar(viewBgProgressBar: View, viewProgressBar: View, currentProgress: Int, targetGoal: Int) {
            val calculatedProgressLength =  GeneralUtil.calculateViewProgressLength(
                viewBgProgressBar.width,
                currentProgress.toFloat(),
                targetGoal.toFloat()
            )

            val animation =
                ResizeWidthAnimation(viewProgressBar, calculatedProgressLength)
            animation.duration = 1000
            viewProgressBar.startAnimation(animation)
            // Requests a new layout so the resized width is applied.
            viewProgressBar.requestLayout()
        }

        /**
         * Looked up on each call, so callers always get the view inside the current itemView.
         */
        fun getBgProgressBar(): View {
            return itemView.findViewById(R.id.viewBgProgressBar)
        }

        fun getProgressBar(): View {
            return itemView.findViewById(R.id.viewProgressBar)
        }
    }
}
