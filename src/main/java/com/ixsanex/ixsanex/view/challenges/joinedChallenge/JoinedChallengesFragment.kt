/*
 * Shows the challenges the user has joined in a vertical RecyclerView and opens a progress screen
 * when one is tapped. On view creation it builds an anonymous controller subclass, attaches an
 * adapter over the empty backing list, then starts a refresh: a loading indicator appears and the
 * controller reloads on a background thread. The controller's callbacks hide the indicator and
 * either rebuild the rows on the UI thread through createJoinedList or show an error, no-network
 * or suspended-user dialog. The controller must be set before refreshChallenge or refreshItems
 * runs, since both dereference it with !!.
 */
package com.ixsanex.ixsanex.view.challenges.joinedChallenge

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixsanex.ixsanex.R
import com.ixsanex.ixsanex.model.ErrorInfo
import com.ixsanex.ixsanex.util.Logger
import com.ixsanex.ixsanex.view.IxsanexBaseKtFragment
import com.ixsanex.ixsanex.view.ViewUtils
import com.ixsanex.ixsanex.view.challenges.fragment.ChallengeProgressFragment
import kotlinx.android.synthetic.main.joined_challenges_fragment.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class JoinedChallengesFragment: IxsanexBaseKtFragment() {

    companion object{
        val TAG_LOG: String = JoinedChallengesFragment::class.java.simpleName
    }

    private var joinedChallengesController   : JoinedChallengesControllerKotlin? = null
    private var joinedChallengesListAdapter  : JoinedChallengesAdapter? = null
    private var mLayoutManager               : LinearLayoutManager? = null
    private var joinedChallengesList         : MutableList<JoinedChallengeData> = ArrayList()
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so the delayed
     * indicator hide in refreshView runs there.
     */
    val handler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning null creates no view, so onViewCreated is not called and nothing below is
        // initialized.
        if (container == null) {
            return null
        }
        return inflater.inflate(R.layout.joined_challenges_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializedViewComponent(view)
    }

    /**
     * Order matters: initController must run first because renderViewData ends in
     * refreshChallenge, which dereferences the controller.
     */
    private fun initializedViewComponent(view: View){
        initController()
        renderViewData()
        initListeners()
    }

    private fun initController(){
        joinedChallengesController = object : JoinedChallengesControllerKotlin() {
            // runOnUiThread lets this callback be invoked from the background thread started in
            // refreshChallenge; the indicator is hidden 150 ms later rather than at once.
            override fun refreshView() {
                super.refreshView()
                handler.postDelayed({
                    hideLoadingIndicatorActivity(activity)
                }, 150)
                // If the fragment has no activity, the list is not rebuilt.
                if (activity != null) {
                    activity!!.runOnUiThread {
                        refreshItems()
                    }
                }
            }

            // On failure the indicator is hidden and a single-button dialog is shown; the rows
            // stay as they were.
            override fun retrieveDataFailed(errorInfo: ErrorInfo, button: String) {
                super.retrieveDataFailed(errorInfo, button)
                hideLoadingIndicatorActivity(activity)
                showSingleButtonBasicDialog(activity, errorInfo, button)
            }

            // After a network failure the list is still rebuilt, so with an empty result the empty
            // layout shows behind the dialog.
            override fun onNetworkFailed() {
                super.onNetworkFailed()
                hideLoadingIndicatorActivity(activity)
                showNoNetworkDialog(activity)

                if (activity != null) {
                    activity!!.runOnUiThread {
                        refreshItems()
                    }
                }
            }

            override fun onSuspendedUser() {
                super.onSuspendedUser()
                onSuspendedUser(activity)
            }
        }
    }

    private fun initListeners(){
        // onInterceptTouchEvent returns false, so touches reach the rows unchanged.
        viewJoinedChallengesList!!.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener{
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }
        })
    }

    private fun renderViewData(){
        val mLayoutManager = LinearLayoutManager(activity)
        mLayoutManager.orientation = RecyclerView.VERTICAL
        viewJoinedChallengesList.layoutManager = mLayoutManager
        // The adapter starts over the current, empty list; each row click is routed to
        // onItemClicked.
        viewJoinedChallengesList.adapter       = JoinedChallengesAdapter(joinedChallengesList, { item ->
            onItemClicked(item)
        }, activity)

        refreshChallenge()
    }

    private fun onItemClicked(joinedChallengeData: JoinedChallengeData) {
        // The ID is only logged; the whole challengeRaw parcelable travels to the next fragment,
        // and FROM_JOINED_TAB marks where it was opened from.
        val challengeID = joinedChallengeData.challengeRaw.challengeID.toString()
        Logger.info(JoinedChallengesFragment::class.java, "clicked challenge: " + challengeID)
        val progressChallengeFrag = ChallengeProgressFragment()
        val bundle = Bundle()
        bundle.putParcelable("CHALLENGE_PROGRESS",joinedChallengeData.challengeRaw)
        bundle.putBoolean("FROM_JOINED_TAB",true)
        ViewUtils.addFragment(activity, R.id.frame_home_member_content, progressChallengeFrag, ChallengeProgressFragment.TAG_LOG, false, bundle)
    }

    fun refreshChallenge() {
        showLoadingIndicatorActivity(activity)
        // Only the controller call runs off the main thread; the uiThread block is empty, so the
        // display changes only through the controller callbacks.
        doAsync {
            joinedChallengesController!!.refreshChallengeList(activity)
            uiThread {
            }
        }
    }

    fun refreshItems() {
        // The field is replaced with a new list rather than filled in place, so the adapter
        // receives the new reference through updateChallengeList. With 3 joined challenges the
        // empty layout is hidden and "challengeList: 3" is logged.
        joinedChallengesList = joinedChallengesController!!.createJoinedList(activity)
        if (joinedChallengesList.isNotEmpty()) {
            if (emptyLayout != null) {
                emptyLayout!!.visibility = View.GONE
            }
            Logger.info(JoinedChallengesFragment::class.java,"challengeList: " + joinedChallengesList.size)

            // The synthetic view reference is null once the fragment's view is gone, so the
            // adapter is left untouched then.
            if (viewJoinedChallengesList != null){
                (viewJoinedChallengesList.adapter as JoinedChallengesAdapter).updateChallengeList(
                    joinedChallengesList
                )
                (viewJoinedChallengesList.adapter as JoinedChallengesAdapter).passActivity(activity)
                // notifyDataSetChanged redraws every row, since no per-item change is computed.
                viewJoinedChallengesList.adapter!!.notifyDataSetChanged()
            }

        } else {
            // An empty result shows the empty layout and hands the empty list to the adapter, so
            // rows from an earlier non-empty result are cleared.
            if (emptyLayout != null) {
                emptyLayout!!.visibility = View.VISIBLE
                emptyLabel!!.text = getString(R.string.empty_joined_challenges)
            }
            if (viewJoinedChallengesList != null){
                (viewJoinedChallengesList.adapter as JoinedChallengesAdapter).updateChallengeList(
                    joinedChallengesList
                )
                viewJoinedChallengesList.adapter!!.notifyDataSetChanged()
            }
        }
    }
}
