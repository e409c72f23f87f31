/*
 * Provides static helpers that add, replace, remove and look up fragments in an activity's support
 * fragment manager, and that switch activities with a slide animation. Every transaction helper
 * returns early for a null activity, copies a non-empty Bundle into the fragment's arguments,
 * pushes a back-stack entry and commits with commitAllowingStateLoss, so commits are not refused
 * after state is saved. The transaction methods are static synchronized, so calls on one class
 * lock run one at a time.
 */
package com.ixsanex.ixsanex.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsanex.ixsanex.R;

public class ViewUtils {

    /**
     * Any fragment already holding the tag is removed in the same transaction as the add, so at
     * most one fragment keeps that tag afterwards and both changes are undone by one back press.
     */
    public static synchronized void addFragment(final FragmentActivity fragmentActivity, final int container_id, final Fragment fragment, final String tag, final Bundle args) {
        if (fragmentActivity == null) {
            return;
        }
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment foundFragment = fm.findFragmentByTag(tag);
            if (args != null && !args.isEmpty()) {
                fragment.setArguments(args);
            }
            if (foundFragment != null) {
                ft.remove(foundFragment);
            }

            ft.add(container_id, fragment, tag);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
    }

    /**
     * With force true and a fragment already under the tag, nothing is committed, yet the new
     * fragment's arguments have already been set. With force false, a duplicate is added alongside
     * the existing one, which is not removed.
     */
    public static synchronized void addFragment(final FragmentActivity fragmentActivity, final int container_id, final Fragment fragment, final String tag, final boolean force, final Bundle args) {
        if (fragmentActivity == null) {
            return;
        }
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment foundFragment = fm.findFragmentByTag(tag);
            if (args != null && !args.isEmpty()) {
                fragment.setArguments(args);
            }
            if (foundFragment != null && force) {
                return;
            }

            ft.add(container_id, fragment, tag);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
    }

    /**
     * The replace also skips destroyed activities, since their fragment manager can no longer take
     * transactions.
     */
    public static synchronized void replaceFragment(final FragmentActivity fragmentActivity, final int container_id, final Fragment fragment, final String tag, final Bundle args) {
        if (fragmentActivity == null || fragmentActivity.isDestroyed()) {
            return;
        }
            FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
            if (args != null && !args.isEmpty()) {
                fragment.setArguments(args);
            }
            ft.replace(container_id, fragment, tag);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
    }

    /**
     * @param isCheckExist skip the replacement when a fragment with this tag already exists
     */
    public static synchronized void replaceFragment(
            final FragmentActivity fragmentActivity,
            final int container_id, final Fragment fragment,
            final String tag, final Boolean isCheckExist, final Bundle args
    ) {
        // isCheckExist must be non-null because it is unboxed in the check below.
        if (fragmentActivity == null || fragmentActivity.isDestroyed()) {
            return;
        }

        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment fragmentFound = fragmentManager.findFragmentByTag(tag);

        // The transaction begun above is simply dropped when the tag exists, and arguments are
        // only set on the path that commits.
        if (isCheckExist && fragmentFound != null) {
            return;
        }

        if (args != null && !args.isEmpty()) {
            fragment.setArguments(args);
        }

        ft.replace(container_id, fragment, tag);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

    }

    /**
     * The commit and its back-stack entry happen even when no fragment matches the tag, so a back
     * press then undoes an empty transaction.
     */
    public static synchronized void removeFragment(final FragmentActivity fragmentActivity, final String tag) {
        if (fragmentActivity == null) {
            return;
        }
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment foundFragment = fm.findFragmentByTag(tag);

            if (foundFragment != null) {
                ft.remove(foundFragment);
            }
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
    }

    public static Fragment getTopFragment(final FragmentActivity fragmentActivity) {
        if (fragmentActivity == null) {
            return null;
        }

        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();

        String fragmentTag = null;

        // Returns null unless the stack has at least two entries. With three entries, for example,
        // the name at index 2 is used as the tag to look up. A null entry name also yields null.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            int topElement = fragmentManager.getBackStackEntryCount() - 1;
            fragmentTag = fragmentManager.getBackStackEntryAt(topElement).getName();
        }

        return fragmentTag != null ? fragmentManager.findFragmentByTag(fragmentTag) : null;
    }

    /**
     * Find fragment existence.
     *
     * @param activity
     * @param tag      Find by tag name
     * @return Fragment instance if found otherwise null return
     */
    public static Fragment getFragment(final FragmentActivity activity, final String tag) {
        if (activity == null) {
            return null;
        }

        FragmentManager fm = activity.getSupportFragmentManager();

        // A null tag returns null without querying the manager.
        if (tag == null) {
            return null;
        }

        return fm.findFragmentByTag(tag);
    }

    /**
     * The activity must be non-null, since it is used unchecked. With isFinishing, NEW_TASK,
     * CLEAR_TOP and CLEAR_TASK clear the task so the target becomes its root, and the current
     * activity is finished as well. The slide transition is set right after startActivity so it
     * applies to this switch.
     */
    public static void switchActivity(final FragmentActivity activity, final Class<?> target, final boolean isFinishing, final Bundle extra) {
        Intent intent = new Intent(activity, target);

        if (isFinishing) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                    .FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (extra != null && !extra.isEmpty()) {
            intent.putExtras(extra);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        if (isFinishing) {
            activity.finish();
        }
    }

}
