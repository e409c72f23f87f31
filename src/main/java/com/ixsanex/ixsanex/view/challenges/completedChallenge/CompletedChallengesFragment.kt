/*
 * Shows the user's completed challenges in a vertical list and opens a challenge's progress screen
 * when an item is tapped. After the view is created, an anonymous controller subclass is built
 * whose callbacks drive the UI, an adapter is attached, and a background refresh starts behind a
 * loading indicator. On success or network failure the controller calls back, which hops to the UI
 * thread and runs refreshCompletedChallengeItems to switch between the filled list and the empty
 * layout. The controller must be set before any refresh, since it is dereferenced with !!.
 */
package com.ixsanex.ixsanex.view.challenges.completedChallenge

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.ixsanex.ixsanex.R
import com.ixsanex.ixsanex.model.ErrorInfo
import com.ixsanex.ixsanex.util.Logger
import com.ixsanex.ixsanex.view.IxsanexBaseKtFragment
import com.ixsanex.ixsanex.view.ViewUtils
import com.ixsanex.ixsanex.view.challenges.fragment.ChallengeProgressFragment
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport
import com.ixsanex.ixsanex.widget.TextViewCustomFontType

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CompletedChallengesFragment : IxsanexBaseKtFragment() {

    companion object {
        val TAG_LOG: String =
            CompletedChallengesFragment::class.java.simpleName
    }

    /**
     * Assigned only in initController; both refresh methods assert it is non-null.
     */
    private var completedChallengesController:
            CompletedChallengesController? = null
    /**
     * Handed to the adapter at creation, then replaced by each getList result and pushed to the
     * adapter through setCompletedChallengeList.
     */
    private var challengeList: ArrayList<CompletedChallengesData> =
        arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning no view means onViewCreated is not called, so no controller is built and no
        // fetch starts.
        if (container == null) {
            return null
        }

        val view: View =
            inflater.inflate(
                R.layout.completed_challenges_fragment,
                container,
                false
            )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializedViewComponent(view)
    }

    /**
     * The controller comes first because renderViewData ends by starting a refresh that uses it.
     */
    private fun initializedViewComponent(view: View) {
        initController()
        renderViewData()
    }

    private fun initController() {
        completedChallengesController =
            object : CompletedChallengesController() {
                // refreshList runs inside doAsync, so this callback may arrive off the main
                // thread; the list update is posted to the UI thread.
                override fun refreshView() {
                    super.refreshView()

                    // Hide the loading indicator shortly after the list has been refreshed
                    Handler(Looper.getMainLooper()).postDelayed({
                        // The indicator shown by refreshCompletedChallenge is hidden here on
                        // success, after a 150 ms delay.
                        hideLoadingIndicatorActivity(activity)
                    }, 150L)

                    // When the fragment is no longer attached to an activity, the list is left as
                    // it was.
                    activity?.runOnUiThread {
                        refreshCompletedChallengeItems()
                    }
                }

                override fun retrieveDataFailed(
                    errorInfo: ErrorInfo,
                    button: String
                ) {
                    super.retrieveDataFailed(errorInfo, button)
                    hideLoadingIndicatorActivity(activity)
                    showSingleButtonBasicDialog(
                        activity,
                        errorInfo,
                        button
                    )
                }

                override fun onNetworkFailed() {
                    super.onNetworkFailed()
                    hideLoadingIndicatorActivity(activity)
                    showNoNetworkDialog(activity)
                    // Even after a failure, the screen shows whatever getList returns, or the
                    // empty layout if that is empty.
                    activity?.runOnUiThread {
                        refreshCompletedChallengeItems()
                    }
                }

                override fun onSuspendedUser() {
                    super.onSuspendedUser()
                    // Hands off to the base fragment's suspended-user handling with the current
                    // activity.
                    onSuspendedUser(activity)
                }
            }
    }

    private fun renderViewData() {
        val context = activity as Context
        val linearLayoutManager =
            LinearLayoutManager(context)
        linearLayoutManager.orientation =
            LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerViewEmptySupport>(R.id.staggeredList).layoutManager =
            linearLayoutManager
        // The adapter starts with the current, initially empty, list and routes taps to
        // onItemClicked.
        requireView().findViewById<RecyclerViewEmptySupport>(R.id.staggeredList).adapter =
            CompletedChallengesListAdapter(challengeList) { completedChallengesData ->
                onItemClicked(
                    completedChallengesData
                )
            }
        refreshCompletedChallenge()
    }

    private fun onItemClicked(completedChallengesData: CompletedChallengesData) {
        val challengeProgressFragment =
            ChallengeProgressFragment()
        val bundle = Bundle()
        // The tapped item's raw challenge goes to the progress screen, with FROM_COMPLETED_TAB set
        // to true.
        bundle.putParcelable(
            "CHALLENGE_PROGRESS",
            completedChallengesData.challengeRaw
        )
        bundle.putBoolean("FROM_COMPLETED_TAB", true)

        ViewUtils.addFragment(activity,
            R.id.frame_home_member_content,
            challengeProgressFragment,
            ChallengeProgressFragment.TAG_LOG, false, bundle
        )
    }

    fun refreshCompletedChallenge() {
        // This method never hides the indicator; refreshView or the failure callbacks do.
        showLoadingIndicatorActivity(activity)
        doAsync {
            completedChallengesController!!.refreshList(activity)
            uiThread {

            }
        }
    }

    fun refreshCompletedChallengeItems() {
        // a reply that arrives after the user left this tab finds no view to fill
        if (view == null) return
        // For example, a three-item result hides the label and empty layout, logs
        // "CompletedChallengeList: 3" and hands the three items to the adapter.
        challengeList = completedChallengesController!!.getList(activity)

        if (challengeList.isNotEmpty()) {
            // Each view is looked up and null-checked, since the layout may lack it.
            if (requireView().findViewById<TextViewCustomFontType>(R.id.corporateChallengeLabel) != null) {
                requireView().findViewById<TextViewCustomFontType>(R.id.corporateChallengeLabel).visibility =
                    View.GONE
            }
            if (requireView().findViewById<View>(R.id.emptyLayout) != null) {
                requireView().findViewById<View>(R.id.emptyLayout).visibility =
                    View.GONE
            }
            val listSize = challengeList.size
            Logger.info(
                CompletedChallengesFragment::class.java,
                "CompletedChallengeList: $listSize"
            )
            if (requireView().findViewById<RecyclerViewEmptySupport>(R.id.staggeredList) != null) {
                requireView().findViewById<RecyclerViewEmptySupport>(R.id.staggeredList).adapter!!.let {
                    (it as CompletedChallengesListAdapter).setCompletedChallengeList(
                        challengeList
                    )
                }
                // A full rebind, because the whole list object was swapped.
                requireView().findViewById<RecyclerViewEmptySupport>(R.id.staggeredList).adapter!!.notifyDataSetChanged()
            }
        } else {
            // With no items, the label and empty layout are shown instead.
            if (requireView().findViewById<TextViewCustomFontType>(R.id.corporateChallengeLabel) != null) {
                requireView().findViewById<TextViewCustomFontType>(R.id.corporateChallengeLabel).visibility =
                    View.VISIBLE
            }
            if (requireView().findViewById<View>(R.id.emptyLayout) != null) {
                requireView().findViewById<View>(R.id.emptyLayout).visibility =
                    View.VISIBLE
                // The empty text is set only when emptyLayout exists in the layout.
                requireView().findViewById<TextViewCustomFontType>(R.id.emptyLabel).text =
                    getString(R.string.empty_completed_challenges)
            }
        }
    }
}
