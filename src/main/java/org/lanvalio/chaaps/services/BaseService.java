/*
 * Wraps the app's HTTP calls behind a callback API that hands back a model object. Each request
 * method first runs the connectivity check, which invokes the callback with the untouched model
 * when offline. It then adds time zone, practice, actor and portal query parameters to the URL,
 * may show a shared progress HUD, and sends through Volley, AQuery, Ion or a plain
 * HttpURLConnection. Gson parses the JSON reply into a new object of the model's runtime class; on
 * failure the callback usually receives the original model instead. Before parsing, validateToken
 * screens a nested response code and can log the user out.
 */
package org.lanvalio.chaaps.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.listeners.FileUploadingProgressListener;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.TokenModel;
import org.lanvalio.chaaps.models.UploadFileModel;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.CustomThread;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.NetworkUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;

public class BaseService {

    /**
     * Text of the toast shown when a request fails with a non-OK HTTP status or an unrecognised
     * error.
     */
    private final String SERVER_PROB_MSG = "There is some problem with server, We can't connect you right now, Please try again later.";
    private static AlertDialog mServerErrorDialog;
    /**
     * Request timeout in milliseconds (60 s); postWithFile multiplies it by 10, giving 600000 ms.
     */
    private int DEFAULT_TIME_OUT = 60000;
    /**
     * AQuery bound to the constructor's context; used by post_with_file, postHockeyFeedBack and
     * postWithFile.
     */
    private AQuery aq;
    /**
     * Set only by the FragmentActivity constructor. The progress HUD, toasts, dialogs and Ion
     * uploads use this field directly, so they get null when the service was built from a plain
     * Context.
     */
    private FragmentActivity context;
    /**
     * Set only by the Context constructor; getContext falls back to it when context is null.
     */
    private Context mContext;
    public static final String APPLICATION_JSON = "application/json";

    /**
     * Query fragments: TZ_KEY_END follows a URL that already ends with "?", and TZ_KEY, with its
     * leading '&', follows one that carries other parameters.
     */
    private static final String PRACTICE_KEY_END = "&practice_id=";
    private static final String TZ_KEY_END = "tz=";
    private static final String TZ_KEY = "&tz=";

    /**
     * Only mContext is stored here, so showProgress does nothing for services built this way.
     */
    public BaseService(Context context) {
        this.mContext = context;
        // Reassigns the static gson shared by every instance.
        gson = new Gson();
        aq = new AQuery(context);
    }

    public BaseService(FragmentActivity context) {
        aq = new AQuery(context);
        this.context = context;
        gson = new Gson();
    }

    public static void dismissProgressDialog() {
    }

    /**
     * Returns an empty string instead of throwing when the context is null.
     */
    public static String getAppVesionName(Context context) throws PackageManager.NameNotFoundException {
        return getPackageInfo(context) != null ? getPackageInfo(context).versionName : "";
    }

    /**
     * Sends a GET through Volley and hands the caller either the reply parsed into model's class
     * or, on any error, token code or parse failure, the original model.
     */
    public void get(String url, final ServiceCallBack caller,
                    final Object model, final boolean is_progress_require) {
        // Returns false when offline, after the callback has already been invoked with model, so
        // nothing more is done.
        if (!netWorkNotAvailable(model, caller)) {
            return;
        }

        handleProgressBar(is_progress_require);
        // Simple class name of the calling object; used as the Volley request tag and in error
        // logs.
        String errorIn = caller.caller.getClass().getSimpleName();
        String requestUrl = getTimeZoneOffSet(url);
        Logger.log(" BaseService get url ::" + requestUrl + " Status::" + is_progress_require);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, requestUrl, null
                , response -> {
            Logger.log("BaseService onResponse " + requestUrl + " jsonObjReq: " + response.toString());
            if (response == null) {
                dismissProgressBar(is_progress_require);
                caller.invoke(model);
                return;
            }

            if (response != null) {
                Object newModel = model;
                try {
                    // True means validateToken handled an error code, so the reply is not parsed
                    // and the caller gets the untouched model.
                    if (validateToken(response)) {
                        dismissProgressBar(is_progress_require);
                        caller.invoke(model);
                        return;
                    } else {
                        // Gson builds a fresh instance of model's runtime class, so the object
                        // passed in is not filled in place.
                        newModel = new Gson().fromJson(response.toString(), model.getClass());
                        dismissProgressBar(is_progress_require);
                        caller.invoke(newModel);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                    dismissProgressBar(is_progress_require);
                    caller.invoke(newModel);
                    Logger.log("BaseService onResponse ::" + errorIn + "::" + requestUrl);
                }
                dismissProgressBar(is_progress_require);
            } else {
                dismissProgressBar(is_progress_require);
                Logger.log("BaseService There is no response from server");
            }
        }, error -> {
            String errorMsg = TextUtils.getFormatText(error.getMessage());
            Logger.log("BaseService Error: " + errorIn + "::" + errorMsg + "::" + requestUrl);
            dismissProgressBar(is_progress_require);
            // Wrapped so that an exception thrown by the caller's handler is logged rather than
            // propagated into Volley's delivery.
            try {
                caller.invoke(model);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }) {
            @Override
            public Priority getPriority() {
                // IMMEDIATE is the highest Volley priority, so this GET is dispatched ahead of
                // queued requests of lower priority.
                return Priority.IMMEDIATE;
            }
        };
        DocToMeApplication.getInstance().addToRequestQueue(jsonObjReq, errorIn);
    }

    /**
     * Hides the HUD only when the request asked for it, keeping show and dismiss paired per
     * request.
     */
    public void dismissProgressBar(boolean is_progress_require) {
        if (is_progress_require)
            dismissProgress();
    }

    private void handleProgressBar(boolean is_progress_require) {
        if (is_progress_require)
            showProgress();
    }

    /**
     * Reads response.code from the reply. Code 0 returns false and the body is parsed. Code -2
     * shows the server's msg in a status dialog, logs the user out and returns true. Codes 500,
     * 400 and 401 are logged and return true. Any other code, or a missing "response" or "code"
     * key (the JSONException), returns false. For example, {"response":{"code":401}} returns true
     * and the caller receives its model unparsed.
     */
    private boolean validateToken(JSONObject response) {
        try {
            int code = response.getJSONObject("response").getInt("code");
            if (code == 0) {
                return false;
            } else if (code == -2) {
                // Uses the activity field, which is null when the service was built from a plain
                // Context.
                NetworkUtil.showStatusDialog(context, "Vezo Telemed",
                        response.getJSONObject("response").getString("msg")
                                + "", true);
                UserService.UserLogout(context, false);
                return true;
            } else if (code == 500) {
                Logger.log("there is something wrong with service");
                return true;
            } else if (code == 400 || code == 401) {
                Logger.log("there is something wrong with url not found response");
                return true;
            }
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Sends a form-encoded POST through a Volley StringRequest whose body is built from params.
     */
    public void post(String url, HashMap<String, String> params,
                     final ServiceCallBack caller, final Object model,
                     final boolean is_progress_require) {
        if (!netWorkNotAvailable(model, caller)) {
            return;
        }
        handleProgressBar(is_progress_require);
        // The decorated URL replaces the argument, so the request and the log both use it.
        url = getTimeZoneOffSet(url);
        Logger.log("Post params: " + params.toString());
        Logger.log("Post url: " + url);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log("JSON Response:: " + response);
                        if (response != null) {
                            try {
                                // Text that is not valid JSON throws here and falls into the
                                // catch, so the caller gets the original model.
                                JSONObject jsObj = new JSONObject(response);
                                if (validateToken(jsObj)) {
                                    dismissProgressBar(is_progress_require);
                                    caller.invoke(model);
                                    return;
                                } else {
                                    Gson gson = new Gson();
                                    Object newModel = gson.fromJson(jsObj.toString(), model.getClass());
                                    caller.invoke(newModel);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                                caller.invoke(model);
                            }
                            dismissProgressBar(is_progress_require);
                        } else {
                            dismissProgressBar(is_progress_require);
                            caller.invoke(model);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Empties the caller's map on any error, so a caller retrying with the
                        // same map must refill it.
                        params.clear();
                        String msg = TextUtils.getFormatText(error.getMessage());
                        // An unresolvable host shows the internet dialog. Otherwise a toast
                        // appears only when an HTTP response came back with a non-OK status, so a
                        // timeout with no network response shows nothing.
                        if (!msg.isEmpty() && msg.contains("UnknownHostException")) {
                            NetworkUtil.internetFailedDialog(context);
                        } else {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.statusCode != Constants.STATUS_OK) {
                                    BaseFragment.showToast(context, SERVER_PROB_MSG);
                                }
                            }
                        }
                        dismissProgressBar(is_progress_require);
                        caller.invoke(model);
                    }

                }

        ) {

            @Override

            protected Map<String, String> getParams() {
                // Returns the caller's map itself as the form body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                // Only Content-Type is sent, with no auth headers.
                headers.put("Content-Type",
                        "application/x-www-form-urlencoded");

                return headers;

            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };

        // Computed here only to tag the queued request; the listeners above do not use it.
        String errorIn = caller.caller.getClass().getSimpleName();
        DocToMeApplication.getInstance().addToRequestQueue(postRequest, errorIn);
    }

    /**
     * Process-wide cache of the device/app build string, empty until getBuildVersion first runs.
     */
    private static String sBuildVersion = "";

    /**
     * Produces a query fragment, e.g. "&_build=android_M_A_1_33_13_42_1.2".
     */
    public static String getAppVersion(Context context) {
        return "&" + buildParam + "=" + getBuildVersion(context);
    }

    /**
     * Built once and then served from the cache. Parts: "android_", manufacturer, model, SDK
     * level, release, version code and version name, joined by '_' with every space turned into
     * '_'. For example, maker "M", model "A 1", SDK 33, release "13", code 42 and name "1.2" give
     * "android_M_A_1_33_13_42_1.2".
     */
    private static String getBuildVersion(Context context) {
        if (TextUtils.isValidValues(sBuildVersion)) {
            return sBuildVersion;
        }
        // Assigned before the try, so a failure partway through keeps whatever was appended up to
        // that point.
        sBuildVersion = "android_";
        try {
            sBuildVersion += Build.MANUFACTURER + "_" + Build.MODEL + "_" + android.os.Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE;
            String appVersion = getAppVersionCode(context) + "_" + (getPackageInfo(context) != null ? getPackageInfo(context).versionName : "");
            sBuildVersion += "_" + appVersion;
            sBuildVersion = sBuildVersion.replaceAll(" ", "_");
        } catch (Exception e) {
            Logger.logException(e);
        }
        return sBuildVersion;
    }

    public static String getAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
        // versionCode rendered as a string; empty when the context is null.
        return getPackageInfo(context) != null ? getPackageInfo(context).versionCode + "" : "";
    }

    /**
     * Returns null for a null context, and the version helpers then fall back to "".
     */
    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        if (context == null) {
            return null;
        }
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * POSTs a JSON body through Volley. Unlike get and post, the URL also gets the build
     * parameter, and the request is queued from a CustomThread call rather than directly.
     */
    public void postWithJson(String url, final JSONObject params,
                             final ServiceCallBack caller, final Object model,
                             final boolean is_progress_require) {
        if (!netWorkNotAvailable(model, caller)) {
            return;
        }
        handleProgressBar(is_progress_require);
        // getContext is used so the build string resolves with either constructor.
        String requestUrl = getTimeZoneOffSet(url) + getAppVersion(getContext());
        printLogs("postWithJson URL:: " + requestUrl);
        printLogs("postWithJson Params:: " + params.toString());
        String errorIn = caller.caller.getClass().getSimpleName();
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, params,
                response -> {
                    printLogs("JSON Response URL = " + requestUrl + " :: " + String.valueOf(response));
                    if (response != null) {
                        try {
                            if (validateToken(response)) {
                                dismissProgressBar(is_progress_require);
                                caller.invoke(model);
                                return;
                            } else {
                                // Parses with the shared static gson instead of a new instance.
                                caller.invoke(gson.fromJson(response.toString(), model.getClass()));
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                            caller.invoke(model);
                        }
                        dismissProgressBar(is_progress_require);
                    } else {
                        dismissProgressBar(is_progress_require);
                        caller.invoke(model);
                    }
                },
                error -> {
                    // Unlike post's error listener, this shows a dialog or toast for every
                    // failure, including timeouts.
                    handleErrorMsg(error.getMessage());
                    dismissProgressBar(is_progress_require);
                    caller.invoke(model);
                }
        ) {
            @Override
            public Request.Priority getPriority() {
                // Priority depends on the URL; see getServicePriority.
                return getServicePriority(requestUrl);
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as JSON so the server reads the JSONObject body as JSON rather
                // than form data.
                return APPLICATION_JSON;
            }
        };

        CustomThread.getInstance().startThreadCall(() -> DocToMeApplication.getInstance()
                .addToRequestQueue(postRequest, errorIn));
    }

    /**
     * Returns whichever context the constructor stored.
     */
    private Context getContext() {
        return context == null ? mContext : context;
    }

    /**
     * URLs containing "prescriptions" get HIGH and all others IMMEDIATE, so prescription posts are
     * dispatched after other queued requests.
     */
    private Request.Priority getServicePriority(String url) {
        if (url.contains("prescriptions")) {
            return Request.Priority.HIGH;
        }
        return Request.Priority.IMMEDIATE;
    }

    private void printLogs(String msg) {
        Logger.log(msg);
    }

    /**
     * An unresolvable host shows the internet dialog; any other error, including an empty message,
     * shows the server-problem toast.
     */
    private void handleErrorMsg(String message) {
        String msg = TextUtils.getFormatText(message);
        printLogs("onErrorResponse :: " + msg);
        if (!msg.isEmpty() && msg.contains("UnknownHostException")) {
            NetworkUtil.internetFailedDialog(getContext());
        } else {
            // The toast receives the activity field, not getContext.
            ToastUtil.getInstance().showToastMsg(context, SERVER_PROB_MSG);
        }
    }

    /**
     * One Gson shared by all instances and reassigned by each constructor; used by postWithJson,
     * uploadFileWithProgress and postWithFile.
     */
    private static Gson gson;

    /**
     * Clears the GeneralModel singleton first, even when online. When offline it shows the
     * internet dialog only for a TokenModel, invokes the callback with model and returns false. It
     * returns true when connected.
     */
    private boolean netWorkNotAvailable(Object model, ServiceCallBack caller) {
        resetGeneralModel(model);
        if (!NetworkUtil.isInternetConnected(getContext())) {
            if (model instanceof TokenModel) {
                NetworkUtil.internetFailedDialog(getContext());
            }
            try {
                caller.invoke(model);
            } catch (Exception e) {
                Logger.logException(e);
            }
            return false;
        }
        return true;
    }

    private void resetGeneralModel(Object model) {
        if (model instanceof GeneralModel) {
            GeneralModel.getInstance().onClearData();
        }
    }

    /**
     * Posts params through AQuery and parses the JSON reply into model's class; a null reply only
     * logs the status before invoking the callback with model.
     */
    public void post_with_file(String url, HashMap<String, Object> params,
                               final ServiceCallBack caller, final Object model,
                               final boolean is_progress_require) {
        if (!netWorkNotAvailable(model, caller)) {
            return;
        }
        resetGeneralModel(model);
        handleProgressBar(is_progress_require);
        url = getTimeZoneOffSet(url);
        Logger.log("postWithFile url: " + url);
        Logger.log("postWithFile params: " + params.toString());
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsObj,
                                 AjaxStatus status) {
                if (jsObj != null) {
                    try {
                        Gson gson2 = new Gson();
                        Object newModel = gson2.fromJson(jsObj.toString(),
                                model.getClass());
                        Logger.log("JSON::" + jsObj.toString());
                        caller.invoke(newModel);
                    } catch (Exception e) {
                        Logger.logException(e);
                        caller.invoke(model);
                    }

                    dismissProgressBar(is_progress_require);
                } else {
                    dismissProgressBar(is_progress_require);
                    showServerError(status);
                    caller.invoke(model);
                }
            }
        };
        // A static call, so it sets AQuery's default timeout for later AQuery requests as well as
        // this one.
        AjaxCallback.setTimeout(DEFAULT_TIME_OUT);
        aq.ajax(url, params, JSONObject.class, ajaxCallback);
    }

    /**
     * Same flow as post_with_file, but the URL is sent without time zone or other query parameters
     * and an app token header is added.
     */
    public void postHockeyFeedBack(String url,
                                   final HashMap<String, String> params, final ServiceCallBack caller,
                                   final Object model, final boolean is_progress_require) {
        if (!netWorkNotAvailable(model, caller)) {
            return;
        }
        handleProgressBar(is_progress_require);
        Logger.log("postHockeyFeedBack url: " + url);
        Logger.log("postHockeyFeedBack params: " + params.toString());
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsObj,
                                 AjaxStatus status) {
                // The caller's map is emptied as soon as any reply or failure arrives, before
                // parsing.
                params.clear();
                if (jsObj != null) {
                    Logger.log("JSON::" + jsObj.toString());
                    try {
                        Gson gson2 = new Gson();
                        Object newModel = gson2.fromJson(jsObj.toString(),
                                model.getClass());
                        caller.invoke(newModel);
                    } catch (Exception e) {
                        Logger.logException(e);
                        caller.invoke(model);
                    }
                    dismissProgressBar(is_progress_require);
                } else {
                    dismissProgressBar(is_progress_require);
                    showServerError(status);
                    caller.invoke(model);
                }
            }
        };
        AjaxCallback.setTimeout(DEFAULT_TIME_OUT);
        ajaxCallback
                .header("X-HockeyAppToken", "YOUR_HOCKEYAPP_TOKEN");
        aq.ajax(url, params, JSONObject.class, ajaxCallback);
    }

    /**
     * Only logs the error and code; no message is shown to the user.
     */
    private void showServerError(AjaxStatus status) {
        Logger.log("status.getError(): " + status.getError());
        Logger.log("status.getCode(): " + status.getCode());
    }

    /**
     * Blocking POST over HttpURLConnection with 15 s connect and read timeouts, so it must run off
     * the main thread. Returns the body only for HTTP 200; any other status or an exception yields
     * "".
     */
    public String performPostCall(String requestURL,
                                  HashMap<String, String> postDataParams) {
        URL url;
        String response = "";
        try {
            url = new URL(requestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    os, "UTF-8"));
            // The body is the URL-encoded form string, written before the response code is read.
            writer.write(getPostDataString(postDataParams));
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                // readLine strips line breaks, so a multi-line body comes back joined into one
                // line.
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            Logger.logException(e);
        }

        return response;
    }

    /**
     * Builds "k1=v1&k2=v2" with both keys and values URL-encoded in UTF-8, e.g. {a:"x y"} gives
     * "a=x+y". Pairs follow HashMap iteration order, not insertion order, and a null value makes
     * URLEncoder throw.
     */
    private String getPostDataString(HashMap<String, String> params)
            throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Show service progress dialog.
     */
    private void showProgress() {
        // Skipped for services built from a plain Context, because the HUD needs the activity.
        if (context != null) {
            ServiceProgressDialog.showProgressHud(context);
        }
    }

    /**
     * Dismiss service progress dialog.
     */
    private void dismissProgress() {
        // Dismisses regardless of context, since the HUD is handled statically.
        ServiceProgressDialog.dismissProgressHud();
    }

    /**
     * Loads an image with Glide into imageView, showing errorImage as the placeholder. The
     * signature is the current time, so each call gets a fresh cache key and the image is fetched
     * again instead of served from Glide's cache.
     */
    public static void downloadImageWithVolley(String url, ImageView imageView,
                                               int errorImage) {
        try {
            url = getTimeZoneOffSet(url);
            Logger.log("downloadImageWithVolley:: " + url);
            Glide.with(imageView.getContext())
                    .load(url)
                    .signature(new ObjectKey(System.currentTimeMillis() +
                            ""))
                    .placeholder(errorImage)
                    .into(imageView);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Adds query parameters to a URL that must already contain "?". Spaces become "%20", the time
     * zone is added, practice and actor ids follow when logged in, and the fixed portal parameter
     * always goes last. For example, "h/x?" becomes "h/x?tz=Z&portal=..." and "h/x?id=1" becomes
     * "h/x?id=1&tz=Z&portal=..." when logged out.
     */
    public static String getTimeZoneOffSet(String url) {
        // Only spaces are escaped; other characters pass through as given.
        url = url.replaceAll(" ", "%20");
        if (url.endsWith("?")) {
            url = appendTimeZoneOffSet(url);
        } else {
            url += TZ_KEY + Util.getTimeZone();
        }

        // The practice id is added before the actor id, and both are added only for a logged-in
        // user.
        url = DocToMeApplication.isLoggedIn() ? appendActorId(appendPracticeIdOffSet(url)) : url;
        return url + "&portal=vezo";
    }

    /**
     * Same as getTimeZoneOffSet, but the practice id comes from the argument instead of the
     * selected practice.
     */
    public static String getTimeZoneOffSetWPractice(String url, String practiceID) {
        url = url.replaceAll(" ", "%20");
        if (url.endsWith("?")) {
            url = appendTimeZoneOffSet(url);
        } else {
            url += TZ_KEY + Util.getTimeZone();
        }
        url = !DocToMeApplication.isNotLoggedIn() ? appendActorId(appendPracticeId(url, practiceID)) : url;
        return url + "&portal=vezo";
    }

    /**
     * Adds actor_id only when logged in and the stored app user id is valid.
     */
    private static String appendActorId(String url) {
        if (DocToMeApplication.isLoggedIn() && AppData.getInstance().isValidAppUserId()) {
            url += "&actor_id=" + AppData.getInstance().getAppUserId();
        }
        return url;
    }

    /**
     * Uses the selected practice's id, and only when AppData reports a valid one.
     */
    private static String appendPracticeIdOffSet(String url) {
        if (AppData.getInstance().isValidPracticeId()) {
            url += PRACTICE_KEY_END + AppData.getInstance().getSelectedPractice().id;
        }
        return url;
    }

    /**
     * A blank or invalid practiceID adds nothing.
     */
    private static String appendPracticeId(String url, String practiceID) {
        if (TextUtils.isTextValid(practiceID)) {
            url += PRACTICE_KEY_END + practiceID;
        }
        return url;
    }

    /**
     * No leading '&', because the URL ends with "?".
     */
    private static String appendTimeZoneOffSet(String url) {
        url += TZ_KEY_END + Util.getTimeZone();
        return url;
    }

    /**
     * Uploads one file as multipart through Ion, with "token" and "file_type" form fields,
     * updating progressBar and the optional listener. No HUD is shown. On an Ion error the
     * exception is only logged and the callback is not invoked.
     */
    public void uploadFileWithProgress(String url, File file, String token, String fileType,
                                       final ProgressBar progressBar,
                                       final ServiceCallBack caller,
                                       final Object model,
                                       final FileUploadingProgressListener fileUploadingProgressListener) {

        if (!netWorkNotAvailable(model, caller)) {
            return;
        }
        resetGeneralModel(model);
        String requestUrl = getTimeZoneOffSet(url);
        Logger.log("postWithFile url: " + url);
        // Ion is given the activity field, so this needs a service built with a FragmentActivity.
        Ion.with(context)
                .load(requestUrl)
                .uploadProgressBar(progressBar)
                .uploadProgressHandler((uploaded, total) -> {
                    // The listener is optional; the progress bar is updated by Ion itself.
                    if (fileUploadingProgressListener != null) {
                        fileUploadingProgressListener.onUpdateProgress(uploaded, total);
                    }
                })
                .setTimeout(DEFAULT_TIME_OUT)
                .setMultipartFile("file", "application/" + fileType, file)
                .setMultipartParameter("token", token)
                .setMultipartParameter("file_type", fileType)
                .asJsonObject()
                .setCallback((e, result) -> {
                    if (e != null) {
                        Logger.logException(e);
                        return;
                    }

                    try {
                        Object newModel = gson.fromJson(result.toString(),
                                model.getClass());
                        Logger.log("JSON::" + result.toString());
                        caller.invoke(newModel);
                    } catch (Exception e1) {
                        Logger.logException(e1);
                        caller.invoke(model);
                    }
                });
    }

    /**
     * Returns the text unchanged if encoding throws.
     */
    public static String encodeUrlString(String text) {
        try {
            text = URLEncoder.encode(text, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            Logger.logException(e);
        }

        return text;
    }

    /**
     * Name of the build parameter, used both in the URL (getAppVersion) and as a form field
     * (postWithFile).
     */
    private static String buildParam = "_build";

    /**
     * Posts params through AQuery with the build string in both the URL and the form fields. It
     * skips the connectivity check and clears the UploadFileModel singleton instead of
     * GeneralModel. The timeout is 600000 ms and the request starts from a CustomThread call.
     */
    public void postWithFile(String url, HashMap<String, Object> params,
                             final ServiceCallBack caller, final Object model,
                             final boolean is_progress_require) {

        resetFileUploadModel(model);
        String requestUrl = getTimeZoneOffSet(url) + getAppVersion(context);
        printLogs("postWithFile url: " + requestUrl);
        // Adds the build field to the caller's map; the map is cleared when the reply arrives.
        params.put(buildParam, getBuildVersion(context));
        printLogs("postWithFile params: " + params.toString());
        handleProgressBar(is_progress_require);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsObj,
                                 AjaxStatus status) {
                // The caller's map is emptied on every reply, success or failure.
                params.clear();
                Object newModel = model;
                if (jsObj != null) {
                    try {
                        newModel = gson.fromJson(jsObj.toString(), model.getClass());
                        printLogs("JSON::" + jsObj.toString());
                        caller.invoke(newModel);
                    } catch (Exception e) {
                        Logger.logException(e);
                        caller.invoke(newModel);
                    }
                    dismissProgressBar(is_progress_require);
                } else {
                    dismissProgressBar(is_progress_require);
                    showServerError(status);
                    caller.invoke(newModel);
                }
            }
        };
        // Sets both the per-call timeout and AQuery's static default, so later AQuery requests
        // also get 600000 ms.
        ajaxCallback.timeout(DEFAULT_TIME_OUT * 10);
        AjaxCallback.setTimeout(DEFAULT_TIME_OUT * 10);
        CustomThread.getInstance().startThreadCall(() -> {
            AQuery ajax = aq.ajax(requestUrl, params, JSONObject.class, ajaxCallback);
        });
    }

    /**
     * Clears the shared upload model only when model is that type, so stale data does not reach
     * the caller.
     */
    private void resetFileUploadModel(Object model) {
        if (model instanceof UploadFileModel) {
            UploadFileModel.getInstance().onClearData();
        }
    }
}
