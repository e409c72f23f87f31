// Stand-in for the view properties that the Kotlin Android Extensions plugin generated for layout
// joined_challenges_fragment (import kotlinx.android.synthetic.main.joined_challenges_fragment.*).
// The plugin does not exist for Kotlin 2.x, so the three views JoinedChallengesFragment uses are
// written out here. Like the generated ones, each looks its view up in the fragment's view and is
// null once that view is gone (JoinedChallengesFragment checks for that in late callbacks), while
// callers may use it without a null check, as they could the plugin's platform-typed properties.
package kotlinx.android.synthetic.main.joined_challenges_fragment

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ixsanex.ixsanex.R

/**
 * The view with [id] in the fragment's view, or null when the fragment has no view (yet or any
 * more) or the layout has no such view. The unchecked cast lets the null through a non-null
 * declared type, as a platform type would.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> Fragment.syntheticView(id: Int): T = view?.findViewById<View>(id) as T

/** The list of joined challenges. */
val Fragment.viewJoinedChallengesList: RecyclerView
    get() = syntheticView(R.id.viewJoinedChallengesList)

/** The layout shown instead of the list when the user has joined no challenge. */
val Fragment.emptyLayout: View
    get() = syntheticView(R.id.emptyLayout)

/** The text inside [emptyLayout]. */
val Fragment.emptyLabel: TextView
    get() = syntheticView(R.id.emptyLabel)
