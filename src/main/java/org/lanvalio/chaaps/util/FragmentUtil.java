/*
 * Dismisses dialog fragments found by tag, and shows or hides a view through AQuery.
 */
package org.lanvalio.chaaps.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import java.util.List;

public class FragmentUtil {
    /**
     * Dismisses only when a child fragment's class name equals className, ignoring case, and a
     * child fragment is also tagged with exactly className. The dialog must therefore be shown
     * with its full class name as its tag. Any exception, including a failed cast, is ignored.
     */
    public static void dismissDialogFragment(Fragment fragment, String className) {
        try {
            List<Fragment> listFragments = fragment.getChildFragmentManager().getFragments();
            if (ListUtil.isValidList(listFragments)) {
                DialogFragment dialogFragment;
                for (Fragment f : listFragments) {
                    String name = f.getClass().getName();
                    if (TextUtils.isValidValues(name) && name.equalsIgnoreCase(className)) {
                        Logger.log("Fragments are same");
                        Fragment prev = fragment.getChildFragmentManager().findFragmentByTag(className);
                        if (prev != null) {
                            dialogFragment = (DialogFragment) prev;
                            dialogFragment.dismiss();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    public static void dismissDialogFragmentAct(FragmentActivity fragment, String className) {
        try {
            // Looks the fragment up by tag in the activity's manager with no class-name check, and
            // logs any error.
            Fragment prev = fragment.getSupportFragmentManager().findFragmentByTag(className);
            if (prev != null) {
                DialogFragment dialogFragment = (DialogFragment) prev;
                dialogFragment.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Sets the view with this id to gone when isDismiss is true and to visible otherwise, and does
     * nothing when aq is null.
     */
    public static void handleKeyboard(AQuery aq, boolean isDismiss, int id) {
        if(aq != null) {
            if(isDismiss) {
                aq.id(id).gone();
            } else {
                aq.id(id).visible();
            }
        }
    }
}
