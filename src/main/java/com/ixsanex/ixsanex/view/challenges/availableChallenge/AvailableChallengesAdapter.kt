/*
 * RecyclerView adapter that inflates one available-challenge row for each AvailableChallengeData
 * and fills it from the item's display challenge. onBindViewHolder gives each holder its item, the
 * total list size and the click callback. The holder uses the size to choose the label alignment.
 * updateChallengeList swaps the list reference that getItemCount and onBindViewHolder read.
 */
package com.ixsanex.ixsanex.view.challenges.availableChallenge

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.ixsanex.ixsanex.R
import com.ixsanex.ixsanex.widget.TextViewCustomFontType

class AvailableChallengesAdapter(
    var challengeList: List<AvailableChallengeData>,
    val clickListener: (AvailableChallengeData) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ChallengeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            challenge: AvailableChallengeData,
            itemSize: Int,
            clickListener: (AvailableChallengeData) -> Unit
        ) {
            // a lone item aligns its label to the right, otherwise to the left
            if (itemSize == 1) {
                val linearLayout = itemView.findViewById<LinearLayout>(R.id.labelLayout)
                linearLayout.gravity = Gravity.RIGHT
            } else {
                // Both branches assign gravity because a recycled row could otherwise keep the
                // alignment set for an earlier list size.
                val linearLayout = itemView.findViewById<LinearLayout>(R.id.labelLayout)
                linearLayout.gravity = Gravity.LEFT
            }
            val bannerImage = itemView.findViewById<ImageView>(R.id.imageBanner)
            // image and participantIcon are drawable resource ids passed to setImageResource.
            bannerImage.setImageResource(challenge.challenge.image)
            val dateTextView =
                itemView.findViewById<TextViewCustomFontType>(R.id.challenge_details_range_date)
            dateTextView.text = challenge.challenge.dateRange
            val titleTextView = itemView.findViewById<TextViewCustomFontType>(R.id.tabTitle)
            titleTextView.text = challenge.challenge.title
            val descriptionTextView = itemView.findViewById<TextViewCustomFontType>(R.id.tabDetail)
            descriptionTextView.text = challenge.challenge.description
            val participantIcon = itemView.findViewById<View>(R.id.participantLayout)
            participantIcon.findViewById<ImageView>(R.id.iconParticipant)
                .setImageResource(challenge.challenge.participantIcon)
            val participantNumber =
                itemView.findViewById<View>(R.id.participantLayout)
            // participantNo is converted to a String because text takes a CharSequence.
            participantNumber.findViewById<TextViewCustomFontType>(R.id.participantLabel).text =
                challenge.challenge.participantNo.toString()
            // The listener is set again on every bind, so a recycled row reports the item it
            // currently shows.
            itemView.setOnClickListener { clickListener.invoke(challenge) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout params resolve against it.
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.available_challenges_item, parent, false)
        return ChallengeViewHolder(view)
    }

    override fun getItemCount(): Int = challengeList.size

    /**
     * The cast holds because onCreateViewHolder returns only ChallengeViewHolder, whatever the
     * viewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ChallengeViewHolder).bind(challengeList[position], challengeList.size,clickListener)
    }


    /**
     * Only the reference changes and no notify method is called here, so rows already on screen
     * keep their old content until the adapter is notified or rebinds them.
     */
    fun updateChallengeList(newChallengeList: List<AvailableChallengeData>) {
        challengeList = newChallengeList
    }
}
