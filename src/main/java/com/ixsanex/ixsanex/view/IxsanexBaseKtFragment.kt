package com.ixsanex.ixsanex.view

/**
 * Base of the Kotlin challenge list fragments (available, joined, completed). It is the Kotlin
 * face of [IxsanexBaseFragmentNative], whose helpers these fragments call with their possibly null
 * activity: loading indicator (showLoadingIndicatorActivity, hideLoadingIndicatorActivity), error
 * and no-network dialogs (showSingleButtonBasicDialog, showNoNetworkDialog), the suspended-user
 * handling (onSuspendedUser) and child fragment navigation. Every helper does nothing when the
 * activity is null, so a callback that arrives after the fragment was detached is harmless.
 */
open class IxsanexBaseKtFragment : IxsanexBaseFragmentNative()
