package org.lanvalio.chaaps.util.volley;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.util.concurrent.ExecutionException;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.CustomThread;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TagUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class ServiceUtil {

    private static ServiceUtil _instance = new ServiceUtil();
    private String TAG = TagUtil.getTag(this);

    private ServiceUtil() {
    }

    public static ServiceUtil getInstance() {
        return _instance;
    }

    /**
     * Stop the service call based on tag.
     *
     * @param tag - service name or tag.
     */
    public void stopServiceCall(String tag) {
        DocToMeApplication.getInstance().cancelPendingRequests(tag);
    }

    public static boolean isValidCode(String code) {
        // Concatenating with "" turns null into "null", so this never throws; only "0" in any case
        // counts as valid.
        return ("" + code).equalsIgnoreCase(
                "0");
    }

    public static String getServiceMsg(String msg) {
        // A null message comes back as the text "null", never as null.
        return "" + msg;
    }

    public static boolean isValidJSON(String response) {
        // Only the outer braces are checked, not the content; a JSON array such as "[1]" is
        // rejected.
        return TextUtils.isValidValues(response)
                && response.startsWith("{") && response.endsWith("}");
    }

    public static boolean isGeneralCodeValid() {
        return isValidCode(Constants.getGeneralCode());
    }

    // *************************************************** get service call as
    // String Response

    /**
     * Get Response as String type
     * <p>
     * also this Response String type, Here always do asynch type of call.
     */
    public void callServiceAsString(String inputUrl, final String tag,
                                    final ServiceResponseAsStringListener serviceCallListener) {
        String url = inputUrl;
        printLogs("URL::: " + url);

        // /Creating a volley string request...
        StringRequest volleyStringReq = new StringRequest(Request.Method.GET,
                url, response -> {
            printLogs(TAG + response);
            if (null != serviceCallListener) {
                serviceCallListener.setSuccessResult(response);
            }
            // Cancels every pending request sharing this tag, not just this one.
            DocToMeApplication.getInstance().cancelPendingRequests(tag);
        }, error -> {
            printLogs(TAG + "Error: " + error.getMessage());

            // stop the service call
            DocToMeApplication.getInstance().cancelPendingRequests(tag);

            if (null != serviceCallListener) {
                serviceCallListener.setErrorResult(error.getMessage());
            }
        });

        // / Add Volley call to queue.
        Runnable addRequestTask = new Runnable() {

            @Override
            public void run() {
                DocToMeApplication.getInstance().addToRequestQueue(volleyStringReq, tag);
            }
        };
        // Queuing is handed to CustomThread, so this method may return before the request is
        // queued.
        CustomThread.getInstance().startThreadCall(addRequestTask);
    }

    private void printLogs(String msg) {
        Logger.log(msg);
    }

    /**
     * Stop the service call based on tag.
     *
     * @param tag - service name or tag.
     */
    public void removeServiceCalls(String tag) {
        // A null tag becomes the tag "null".
        DocToMeApplication.getInstance().cancelPendingRequests("" + tag);
    }

    /**
     * Get Response as String type
     * <p>
     * This call blocks until the response arrives; returns an empty string on failure.
     */
    public String getServiceResponseAsString(String inputUrl) {
        String url = inputUrl;

        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.GET,
                url, future, future);
        // Volley delivers responses on the main thread, so calling this from the main thread would
        // block forever.
        DocToMeApplication.getInstance().addToRequestQueue(request, TAG);

        try {
            // No timeout is given, so this waits until the request completes or fails.
            String response = future.get();
            return response;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Logger.logException(e);
        } catch (ExecutionException e) {
            Logger.logException(e);
        }

        // An empty response body and a failure both return "".
        return "";
    }
}
