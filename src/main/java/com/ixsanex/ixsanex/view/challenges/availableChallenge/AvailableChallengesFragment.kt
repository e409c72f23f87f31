/*
 * Shows the user's available challenges as a two-column grid and opens a challenge's details when
 * one is tapped. After the view exists, the fragment builds an anonymous controller, installs the
 * grid and its adapter, and then asks the controller for the list on a background thread. The
 * controller answers through its overridden callbacks: success and network failure lead to
 * refreshItems, which rebuilds challengeList and shows either the grid or the empty layout, while
 * other failures show dialogs. challengeList is shared by the span-size lookup and the adapter, so
 * both follow the most recent list.
 */
package com.ixsanex.ixsanex.view.challenges.availableChallenge

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixsanex.ixsanex.R
import com.ixsanex.ixsanex.model.ErrorInfo
import com.ixsanex.ixsanex.util.ChallengeItemDecoration
import com.ixsanex.ixsanex.util.Logger
import com.ixsanex.ixsanex.view.IxsanexBaseKtFragment
import com.ixsanex.ixsanex.view.ViewUtils
import com.ixsanex.ixsanex.view.challenges.challengeDetails.ChallengeDetailsFragment
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport
import com.ixsanex.ixsanex.widget.TextViewCustomFontType
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import android.view.MotionEvent

class AvailableChallengesFragment : IxsanexBaseKtFragment() {

    /**
     * Created in initController. refreshChallenge reaches it with a safe call, so a refresh before
     * setup does nothing, but refreshItems uses !! and needs it set.
     */
    private var availableChallengesController: AvailableChallengesController? = null

    /**
     * A Handler built with no looper argument is bound to the looper of the thread that constructs
     * the fragment. It only delays hiding the loading indicator.
     */
    val handler = Handler()

    /**
     * The field is replaced on every refresh rather than edited in place, and the span lookup
     * reads the field itself, so spans are always computed from the latest list.
     */
    private var challengeList = ArrayList<AvailableChallengeData>()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning no view here means onViewCreated is not called, so no controller or grid is
        // set up.
        if(container == null) {
            return null
        }
        return inflater.inflate(R.layout.available_challenges_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializedViewComponent()
    }

    private fun initializedViewComponent() {
        // The controller must exist first, because renderViewData ends by calling
        // refreshChallenge, which goes through the controller.
        initController()
        renderViewData()
        initListeners()
    }

    private fun initController() {
        availableChallengesController = object : AvailableChallengesController() {
            override fun refreshView() {
                super.refreshView()
                // The indicator is hidden again 150 ms later through the handler, and refreshItems
                // hides it at once as well.
                handler.postDelayed({hideLoadingIndicatorActivity(activity)}, 150)

                activity?.let {
                    // runOnUiThread puts the view update on the main thread, whatever thread the
                    // controller calls back from. It is skipped if the fragment is no longer
                    // attached to an activity.
                    it.runOnUiThread {
                        refreshItems()
                    }
                }
            }

            // On a data error the grid is not refreshed, so whatever is already shown stays in
            // place under the dialog.
            override fun retrieveDataFailed(errorInfo: ErrorInfo, button: String) {
                super.retrieveDataFailed(errorInfo, button)
                hideLoadingIndicatorActivity(activity)
                showSingleButtonBasicDialog(activity, errorInfo, button)
            }


            override fun onNetworkFailed() {
                super.onNetworkFailed()
                hideLoadingIndicatorActivity(activity)
                showNoNetworkDialog(activity)

                // After a network failure the list is still rebuilt from the controller, so the
                // grid or the empty layout matches whatever data it holds.
                activity?.let {
                    it.runOnUiThread {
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

    private fun initListeners() {
        requireView().findViewById<RecyclerViewEmptySupport>(R.id.staggeredList)!!.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener{
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }

        })
    }

    private fun renderViewData() {
       // A vertical, non-reversed grid with two spans per row. With three challenges, each one
       // takes one span, which gives a row of two cards and then a row of one.
       val layoutManager = GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // a single challenge fills both columns
                return if(challengeList.size == 1) 2 else 1
            }
        }
        requireView().findViewById<RecyclerViewEmptySupport>(R.id.staggeredList).layoutManager = layoutManager
        requireView().findViewById<RecyclerViewEmptySupport>(R.id.staggeredList).addItemDecoration(ChallengeItemDecoration(30))
        // The adapter starts with the current list, which is empty before the first load, and
        // passes each tapped item back to onItemClicked.
        requireView().findViewById<RecyclerViewEmptySupport>(R.id.staggeredList).adapter = AvailableChallengesAdapter(challengeList, {
            onItemClicked(it)
        })

        // The first load starts only after the adapter is attached, because refreshItems casts the
        // existing adapter to update it.
        refreshChallenge()

    }

    private fun onItemClicked(challenge: AvailableChallengeData) {

        // The id is used only for the log line.
        val id = challenge.challengeRaw.challengeID.toString()

        Logger.info(AvailableChallengesFragment::class.java, "clicked challenge: $id")

        val description = ChallengeDetailsFragment()
        val bundle = Bundle()
        // The raw challenge travels as a parcelable under the FULL_CHALLENGE key. It is passed
        // with the home content container and the details fragment's tag to ViewUtils.addFragment.
        bundle.putParcelable("FULL_CHALLENGE", challenge.challengeRaw)
        ViewUtils.addFragment(activity, R.id.frame_home_member_content, description, ChallengeDetailsFragment.TAG_LOG, false, bundle)

    }

    fun refreshChallenge() {
        // The indicator is shown before the background work starts. It is hidden later by
        // refreshItems or by the failure callbacks.
        showLoadingIndicatorActivity(activity)
        doAsync {
            availableChallengesController?.refreshChallengeList(activity)
            uiThread {
            }
        }

    }

    fun refreshItems() {
        hideLoadingIndicatorActivity(activity)
        // a reply that arrives after the user left this tab finds no view to fill
        if (view == null) return
        // Each refresh asks the controller for a new list. If it holds one challenge, the span
        // lookup then gives that single card both columns.
        challengeList = availableChallengesController!!.createAvailableList(activity)

        // A non-empty list hides the empty layout and redraws the grid; an empty list shows the
        // empty layout with its label and clears the grid.
        if (!challengeList.isEmpty()) {
            if(requireView().findViewById<View>(R.id.emptyLayout)!= null) {
                requireView().findViewById<View>(R.id.emptyLayout)!!.visibility = View.GONE
            }
            Logger.info(AvailableChallengesFragment::class.java, "challengeList: " + challengeList.size)
            if (requireView().findViewById<RecyclerViewEmptySupport>(R.id.staggeredList) != null) {
                (requireView().findViewById<RecyclerViewEmptySupport>(R.id.staggeredList).adapter!! as AvailableChallengesAdapter).updateChallengeList(challengeList)
                requireView().findViewById<RecyclerViewEmptySupport>(R.id.staggeredList).adapter!!.notifyDataSetChanged()
            }
        }
        else if(requireView().findViewById<View>(R.id.emptyLayout)!= null) {
            (requireView().findViewById<View>(R.id.emptyLayout)!!).visibility = View.VISIBLE
            (requireView().findViewById<TextViewCustomFontType>(R.id.emptyLabel)).text = getString(R.string.empty_available_challenges)
            (requireView().findViewById<RecyclerViewEmptySupport>(R.id.staggeredList).adapter!! as AvailableChallengesAdapter).updateChallengeList(challengeList)
            requireView().findViewById<RecyclerViewEmptySupport>(R.id.staggeredList).adapter!!.notifyDataSetChanged()
        }

    }

    private fun initView(view: View) {

    }

    companion object {
        /**
         * The class's simple name, available to other code as this fragment's tag.
         */
        val TAG_LOG: String = AvailableChallengesFragment::class.java.simpleName
    }


}
