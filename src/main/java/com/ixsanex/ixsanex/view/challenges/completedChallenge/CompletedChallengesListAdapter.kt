/*
 * Shows completed challenges as rows of a RecyclerView. onCreateViewHolder inflates one
 * completed_challenge_item row per holder. onBindViewHolder passes the item at that position, the
 * list size and the click callback to the holder's bind, which fills the year header, dates,
 * image, title, type, participant count, status label and trophy icons. challengeList is the one
 * list that getItemCount and binding read, and setCompletedChallengeList replaces it.
 */
package com.ixsanex.ixsanex.view.challenges.completedChallenge

import ixsanex.app.base.model.enummodel.ChallengeStatus
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixsanex.ixsanex.R
import com.ixsanex.ixsanex.widget.TextViewCustomFontType

/**
 * clickListener is shared by every row and receives the bound CompletedChallengesData when a row
 * is tapped.
 */
class CompletedChallengesListAdapter(
    var challengeList: List<CompletedChallengesData>,
    val clickListener: (CompletedChallengesData) -> Unit
) :
    RecyclerView.Adapter<CompletedChallengesListAdapter.CompletedChallengesListViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CompletedChallengesListViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView attaches the row itself, while parent
        // still supplies layout params.
        return CompletedChallengesListViewHolder(
            layoutInflater.inflate(
                R.layout.completed_challenge_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: CompletedChallengesListViewHolder, position: Int) {
        holder.bind(challengeList[position], challengeList.size, clickListener)
    }

    override fun getItemCount() = challengeList.size

    fun setCompletedChallengeList(itemList: List<CompletedChallengesData>) {
        // Only swaps the reference that getItemCount and onBindViewHolder read; no adapter
        // notification is sent from here.
        this.challengeList = itemList
    }

    class CompletedChallengesListViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {

        fun bind(
            challenge: CompletedChallengesData,
            itemSize: Int,
            clickListener: (CompletedChallengesData) -> Unit
        ) {
            with(itemView) {
                // Every field read here is force-unwrapped, so a null showYearLbl, challenge,
                // image, participantIcon, status, trophyList or trophy imageID throws during bind.
                findViewById<TextViewCustomFontType>(R.id.yearLabel).visibleOrGone(challenge!!.showYearLbl!!)
                // The year text is set even when showYearLbl is false; the label is then GONE and
                // takes no space.
                findViewById<TextViewCustomFontType>(R.id.yearLabel).text =
                    challenge!!.year

                findViewById<TextViewCustomFontType>(R.id.challenge_date_range).text =
                    challenge!!.challenge!!.dateRange

                // The image resource is applied as the view's background, not its src.
                findViewById<ImageView>(R.id.challenge_item_image).setBackgroundResource(
                    challenge!!.challenge!!.image!!
                )
                findViewById<TextViewCustomFontType>(R.id.challenge_item_title).text =
                    challenge!!.challenge!!.title

                findViewById<TextViewCustomFontType>(R.id.challenge_item_type).text =
                    challenge!!.challenge!!.description

                findViewById<ImageView>(R.id.iconParticipant).setImageResource(
                    challenge!!.challenge!!.participantIcon!!
                )

                // participantNo is turned into a String first, because TextView.setText with an
                // Int would treat it as a string resource id.
                findViewById<TextViewCustomFontType>(R.id.participantLabel).text =
                    challenge!!.challenge!!.participantNo.toString()

                var status = challenge!!.status!!
                // status is a String compared with the enum's toString(); only COMPLETED and
                // TERMINATED set completedLabel.
                if (status == ChallengeStatus.COMPLETED.toString()) {
                    findViewById<TextViewCustomFontType>(R.id.completedLabel).text =
                        itemView.context.getText(R.string.lbl_completed)
                } else if (status == ChallengeStatus.TERMINATED.toString()) {
                    findViewById<TextViewCustomFontType>(R.id.completedLabel).text =
                        itemView.context.getText(R.string.lbl_terminated)
                }

                // The container is cleared first, so a recycled holder shows only this item's trophies.
                findViewById<LinearLayout>(R.id.viewGroupTrophyIcon).removeAllViews()
                for (trophy in challenge!!.trophyList!!) {
                    // One wrap_content ImageView is built per trophy, so three trophies add three
                    // icons to viewGroupTrophyIcon.
                    var imageview = ImageView(itemView.context)
                    imageview.apply {
                        layoutParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                        setImageResource(trophy!!.imageID!!)
                    }
                    findViewById<LinearLayout>(R.id.viewGroupTrophyIcon).addView(imageview)
                }

                // The listener covers the whole row and is reassigned on each bind, so it always
                // reports the item bound last.
                setOnClickListener {
                    clickListener(challenge!!)
                }
            }
        }

        /**
         * GONE, unlike INVISIBLE, removes the view from layout, so hidden year headers leave no
         * gap.
         */
        fun View.visibleOrGone(visible: Boolean) {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

}
