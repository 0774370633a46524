/*
 * Checks whether the Play Store lists a newer version than the installed one and, if so, offers an
 * update dialog. checkAppUpdate does nothing unless BuildUtil reports a live build. Otherwise it
 * starts checkForUpdate on a CustomThread. Ion fetches the store page as a string asynchronously,
 * and GetHtml hands the page to a listener. The listener cuts the version out of the HTML and
 * compares it with the installed versionName. On any difference it shows a dialog on
 * MainActivity.sMainInstance, which is held in the static sUpdateDialog.
 */
package org.lanvalio.chaaps.fragments.dashboard.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.koushikdutta.ion.Ion;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.listeners.OnAppUpdateListener;
import org.lanvalio.chaaps.util.BuildUtil;
import org.lanvalio.chaaps.util.CustomThread;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.Logger;

public class CheckAppUpdate {
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Keeps the last update dialog so that a new result can dismiss a dialog that is still showing
     * before creating another.
     */
    private static AlertDialog sUpdateDialog;

    private static void checkForUpdate(Context context, OnAppUpdateListener listener) {
        final Runnable checkVersions = () -> {
            GetHtml(context, PLAY_STORE_URL + "org.doctome.telemed", result -> {
                try {
                    // The pattern finds the block of tags around the words "Current Version" up to
                    // four closing tags after the value. DOTALL lets the non-greedy gap span line
                    // breaks, and CASE_INSENSITIVE matches any casing.
                    Matcher mat = Pattern.compile("(<[^>]+>)(<[^>]+>)(Current)(\\s+)(Version)" +
                            "(<[^>]+>)(<[^>]+>)(<[^>]+>)(<[^>]+>).*?(<[^>]+>)(<[^>]+>)(<[^>]+" +
                            ">)(<[^>]+>)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(result);
                    if (mat.find() && mat.group(0) != null) {
                        String versionList = "" + mat.group(0);
                        Logger.log(versionList);
                        // The version text is located between a fixed opening span and the closing
                        // tag run, then narrowed to the text after the last '>' inside that slice.
                        // Any change in the page's markup makes indexOf return -1 and substring
                        // throw, which the catch below logs.
                        int index = versionList.indexOf("<div><span class=\"htlgb\">");
                        int lastIndex = versionList.indexOf("</span></div></span></div>");
                        String currentVersionMatch = versionList.substring(index + 1, lastIndex);
                        int in1 = currentVersionMatch.lastIndexOf(">");
                        String versionAvailable = currentVersionMatch.substring(in1 + 1);
                        Logger.log("Version Available " + versionAvailable);
                        String VersionActual = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        Logger.log("VersionActual " + VersionActual);
                        // Only string equality is tested, so any difference between the two
                        // versions, lower or higher, counts as an available update.
                        if (!versionAvailable.trim().equals(VersionActual)) {
                            if (listener != null) {
                                listener.updateAvailable();
                            }
                        } else {
                            Logger.log("app version are same");
                        }
                    } else {
                        Logger.log("Matcher not find");
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

            });
        };
        // Only the Ion request is started from this thread; the parsing runs later in Ion's
        // callback.
        CustomThread.getInstance().startThreadCall(checkVersions);
    }

    //interface to listen response of html respnse
    private interface OnHtmlLoadedListener {
        void onHtmlLoaded(String html);
    }

    //It makes a call on play store app and check the html response of given playstore url
    private static String GetHtml(Context context, String URL, OnHtmlLoadedListener listener) {
        // On failure the exception is logged and the listener is never called, so no update is
        // reported.
        Ion.with(context).load(URL).asString().setCallback((e, result) -> {
            if (e == null) {
                if (listener != null) {
                    listener.onHtmlLoaded(result);
                }
            } else {
                Logger.logException(e);
            }
        });
        // Always returns an empty string; the page content reaches the caller only through the
        // listener.
        return "";
    }


    public static void checkAppUpdate(FragmentActivity activity) {
        if (!BuildUtil.isLive()) {
            return;
        }
        CheckAppUpdate.checkForUpdate(activity, () -> {
            // The listener may run off the main thread and has no activity of its own, so it uses
            // the static MainActivity instance and skips everything when that is null.
            if (MainActivity.sMainInstance != null) {
                MainActivity.sMainInstance.runOnUiThread(() -> {
                    AlertDialog.Builder alertDialog = DialogUtil.getAlertDialog(MainActivity.sMainInstance, "New Update", "A new update is available on Play store, please update your app");
                    alertDialog.setNegativeButton("Later", (dialog, which) -> {
                        dialog.cancel();
                        dialog.dismiss();
                    });
                    alertDialog.setPositiveButton("Update Now", (dialog, which) -> {
                        dialog.cancel();
                        dialog.dismiss();
                        try {
                            // The market: URI opens the Play Store app; when no activity can
                            // handle it, the same listing is opened as a web URL instead.
                            MainActivity.sMainInstance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.doctome.telemed")));
                        } catch (ActivityNotFoundException anfe) {
                            MainActivity.sMainInstance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CheckAppUpdate.PLAY_STORE_URL + "org.doctome.telemed")));
                        }
                    });
                    try {
                        if (sUpdateDialog != null && sUpdateDialog.isShowing()) {
                            sUpdateDialog.dismiss();
                        }
                        sUpdateDialog = alertDialog.create();
                        DialogUtil.show(sUpdateDialog, MainActivity.sMainInstance);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                });
            }
        });
    }
}
