/*
 * Static helpers for the soft keyboard, the clipboard and IME action checks. Keyboard visibility
 * is shown or hidden through the InputMethodManager taken from the given view's own context.
 * Separately, one static listener can be registered and then told about keyboard visibility
 * through the two broadcast methods. The show and hide helpers never call those broadcast methods,
 * so callers must fire them themselves if the listener should hear about a change.
 */
package org.lanvalio.chaaps.util.keyboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.lanvalio.chaaps.util.Logger;

public class KeyBoardUtil {

    /**
     * Holds at most one listener for the whole process; each set call replaces the previous one,
     * and passing null clears it.
     */
    private static KeyBoardCallBackListener sKayBoardCallBackListener;

    public static void setKayBoardCallBackListener(KeyBoardCallBackListener mKayBoardCallBackListener) {
        KeyBoardUtil.sKayBoardCallBackListener = mKayBoardCallBackListener;
    }

    /**
     * Does nothing when no listener is registered; the same holds for the hide variant.
     */
    public static void sendKeyBoardShownBroadcast() {

        if (sKayBoardCallBackListener != null) {
            sKayBoardCallBackListener.showHideKeyboard(true);
        }
    }

    public static void sendKeyBoardHideBroadcast() {

        if (sKayBoardCallBackListener != null) {
            sKayBoardCallBackListener.showHideKeyboard(false);
        }

    }

    /**
     * Focus is requested first so the soft input is shown for the view that will take the typing;
     * SHOW_FORCED asks for it even when not explicitly requested.
     */
    public static void showKeyboard(TextView editText) {
        final Context context = editText.getContext();

        if (context != null) {
            editText.requestFocus();
            getInputMethodManager(context).showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Returns quietly on a null widget or context; the keyboard is hidden by the widget's window
     * token with no flags, and the log line is written only when a manager was obtained.
     */
    public static void hideKeyboard(EditText edit_search) {
        if (edit_search == null) {
            return;
        }

        final Context context = edit_search.getContext();
        if (context == null) {
            return;
        }
        InputMethodManager imm = getInputMethodManager(context);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
            Logger.log("hideKeyboardView editText");
        }
    }

    /**
     * Same steps as hideKeyboard but for any View, using that view's window token.
     */
    public static void hideKeyboardView(final View view) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        InputMethodManager imm = getInputMethodManager(context);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            Logger.log("hideKeyboardView view");
        }
    }

    /**
     * Unlike showKeyboard, this neither requests focus nor forces the keyboard; flags are 0.
     */
    public static void showKeyboardView(final View view) {
        if (view == null) {
            return;
        }

        Context context = view.getContext();
        if (context == null) {
            return;
        }
        InputMethodManager imm = getInputMethodManager(context);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * No-op for a null activity; the plain-text clip replaces the current primary clip, and label
     * is its description, not its content.
     */
    public static void copyToClipBoard(FragmentActivity mFragment, String label, String text) {
        if (mFragment == null) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) mFragment.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);

        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }


    /**
     * True only for Done, Go or Unspecified; for example IME_ACTION_NEXT or IME_ACTION_SEARCH
     * returns false.
     */
    public static boolean getEditorValidate(int exInt) {

        return (exInt == EditorInfo.IME_ACTION_DONE || exInt == EditorInfo.IME_ACTION_GO || exInt == EditorInfo.IME_ACTION_UNSPECIFIED);
    }


}
