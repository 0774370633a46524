/*
 * Sets up process-wide state when the app starts and shares it through static fields and the
 * instance returned by getInstance. onCreate builds the preferences object first, because the
 * login checks and the foreground listener read it. It then installs a certificate check and a
 * hostname allow-list for HttpsURLConnection, restores the logged-in user, registers for
 * foreground and background changes and wraps the default crash handler. Volley's request queue
 * and image loader are built lazily on first use and can be dropped and rebuilt.
 */
package org.lanvalio.chaaps.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.text.format.Formatter;

import androidx.multidex.MultiDex;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.androidquery.AQuery;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppPrefs;
import org.lanvalio.chaaps.util.BuildUtil;
import org.lanvalio.chaaps.util.HockeyUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.WebSchemeUtil;
import org.lanvalio.chaaps.util.appBackground.Foreground;
import org.lanvalio.chaaps.util.user.LockScreen;
import org.lanvalio.chaaps.util.volley.BitmapMemCache;

public class DocToMeApplication extends Application {

    public static final String TAG = DocToMeApplication.class
            .getSimpleName();
    /**
     * Static handles are assigned in onCreate and stay null until it has run.
     */
    public static AQuery aq;
    public static PowerManager.WakeLock mScreenLock;
    public static AppPrefs prefs;
    /**
     * Matched as a substring by the hostname verifier in handleSSLHandshake.
     */
    public static String API_AI_HOSTNAME = "api.api.ai";
    /**
     * Preference key under which setIPAddress stores the formatted Wi-Fi address.
     */
    public static String IPP_ADDRESS = "UserIPAddress";
    /**
     * Timeout in milliseconds that addToRequestQueue(req, tag) gives each request.
     */
    private static final int REQUEST_TIME_OUT = 60000;
    private static DocToMeApplication mInstance;


    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    /**
     * Reads prefs and mCurrentActivity, so it only works once onCreate has assigned prefs and some
     * screen has called setCurrentActivity.
     */
    Foreground.Listener myListener = new Foreground.Listener() {
        public void onBecameForeground() {
            Logger.log("application onBecameForeground");
            prefs.setAppInBackground(false);
            if (isLoggedIn()) {
                // Only for a logged-in user does the lock screen get to act on the elapsed time;
                // the timeout key is then reset to 0 after that call.
                LockScreen.handleTimeOut(mCurrentActivity);
                DocToMeApplication.prefs.putLongKey(
                        "appTimeoutKey", 0L);
            }
        }

        public void onBecameBackground() {
            Logger.log("application onBecameBackground");
            prefs.setAppInBackground(true);
            // Records the moment of going to the background, which the foreground branch later
            // hands to LockScreen.handleTimeOut.
            LockScreen.setBgTime();

        }
    };
    private BitmapMemCache mBitmapMemCache;
    /**
     * Prints the trace and then forwards to the handler captured in onCreate, so the platform's
     * normal crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            e.printStackTrace();
            androidDefaultUEH.uncaughtException(thread, e);
        }
    };
    /**
     * Number of network dispatcher threads the request queue is started with.
     */
    private final int DEFAULT_NETWORK_REQUESTS = 10;
    private final int MAX_CACHE_SIZE = 10 * 1024 * 1024; // 10MB
    private Thread.UncaughtExceptionHandler androidDefaultUEH;
    private final int TIME_OUT = 300;
    private final int NO_OF_RETRY = 3;
    private final int BACKOFF_MULTIPLIER = 2;
    private Activity mCurrentActivity = null;

    /**
     * Needs prefs, which onCreate assigns; before that this throws.
     */
    public static boolean isNotLoggedIn() {
        if (prefs.isAppLoggedIn()) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isLoggedIn() {
        return !isNotLoggedIn();
    }

    public BitmapMemCache getBitmapMemCache() {
        return mBitmapMemCache;
    }


    /**
     * A null context or a missing Wi-Fi service leaves the stored address unchanged.
     */
    public static void setIPAddress(Context activity) {
        if (activity != null) {
            WifiManager wifiMgr = (WifiManager) activity.getSystemService(WIFI_SERVICE);
            if (wifiMgr != null) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                int ip = wifiInfo.getIpAddress();
                String ipAddress = Formatter.formatIpAddress(ip);
                if (ipAddress != null && !ipAddress.isEmpty()) {
                    AppPrefs.setStrPrefrences(activity,IPP_ADDRESS,ipAddress);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Util.setDbCredentials(this);
        // Runs before prefs exist, so it must not use them; every later HTTPS connection picks up
        // its defaults.
        handleSSLHandshake();
        prefs = new AppPrefs(this);
        String url = prefs.getBaseUrl();
        // An empty URL is skipped. Otherwise every occurrence of the CARECINCH value in the stored
        // URL is replaced with the ETHIZO value and saved back.
        if (!url.isEmpty() && url.contains(WebSchemeUtil.CARECINCH)){
            url = url.replace(WebSchemeUtil.CARECINCH,WebSchemeUtil.ETHIZO);
            prefs.setBaseUrl(url);
        }
        Util.toggleServerConfigurations(getApplicationContext());
        // Restores the selected practice and the current user only when the preferences say a
        // session is still logged in.
        if (isLoggedIn()) {
            prefs.loadSelectedPractice();
            AppData.getInstance().setAppCurrentUser(prefs.getAppCurrentUser());
        }
        aq = new AQuery(this);
        // Seeds a last-saved time of 300 only for a logged-in, unlocked session whose stored value
        // is still 0.
        if (prefs.isAppLoggedIn() && !prefs.getScreenLocked() && prefs.getLastSavedTime() == 0l) {
            prefs.setLastSavedTime(300);
            prefs.setScreenLocked(false);
        }
        Foreground.get(this).addListener(myListener);
        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (mPowerManager != null) {
            // The wake lock is only created here; nothing in this class acquires it.
            mScreenLock = mPowerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
        }
        setIPAddress(this);
        // The existing handler is captured before the replacement is installed; reversing the two
        // lines would make the wrapper forward to itself.
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        VolleyLog.DEBUG = !BuildUtil.isLive();
        initAudioConverter();
    }

    public static synchronized DocToMeApplication getInstance() {
        return mInstance;
    }

    /**
     * Built once on first call: a 10 MB disk cache in the app cache directory, a HurlStack network
     * and DEFAULT_NETWORK_REQUESTS threads, started before it is returned.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            Cache cache = new DiskBasedCache(
                    mInstance.getCacheDir(), MAX_CACHE_SIZE);
            Network network = new BasicNetwork(new HurlStack());
            mRequestQueue = new RequestQueue(cache, network,
                    DEFAULT_NETWORK_REQUESTS);
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // The bitmap cache exists only from this point, so getBitmapMemCache returns null
            // until the image loader has been requested.
            mBitmapMemCache = new BitmapMemCache();
            mImageLoader = new ImageLoader(this.getRequestQueue(),
                    mBitmapMemCache);
            // Image responses arriving within 50 ms of each other are delivered together.
            mImageLoader.setBatchedResponseDelay(50);
        }
        return this.mImageLoader;
    }

    /**
     * The queue is stopped and the references are dropped; the next getRequestQueue or
     * getImageLoader call builds fresh instances.
     */
    public void removeImageLoaderReferences() {
        if (mImageLoader != null) {
            mImageLoader = null;
        }
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(!TextUtils.isValidValues(tag) ? TAG : tag);
        // One attempt of up to 60 seconds with no retries, and the response is kept out of the
        // disk cache.
        req.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        req.setShouldCache(false);

        getRequestQueue().add(req);
    }

    /**
     * Only the tag is set; the request keeps whatever retry policy and cache setting it already
     * has.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Cancels only requests carrying this tag; if no queue has been built yet, nothing
        // happens.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Stops the entire queue rather than one tag; the next getRequestQueue call builds and starts
     * a new one.
     */
    public void cancelPendingRequests() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Foreground.get(this).removeListener(myListener);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so that classes in secondary dex files can be loaded from then on.
        MultiDex.install(this);

    }

    /**
     * Calls getRequestQueue, so with no queue present this builds and starts one just to clear its
     * disk cache; any exception is logged and swallowed.
     */
    public void clearCashWithKey() {
        try {
            if (DocToMeApplication.getInstance().getBitmapMemCache() != null) {
                DocToMeApplication.getInstance().getBitmapMemCache().evictAll();
            }
            DocToMeApplication.getInstance().getRequestQueue().getCache().clear();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void handleSSLHandshake() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);

            // The platform's default trust manager for the system key store, used as the first
            // check below.
            final X509TrustManager origTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            // Delegates to the platform trust manager and additionally rejects expired certificates
            TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                public void checkClientTrusted(
                        X509Certificate[] certs, String authType)
                        throws CertificateException {
                    // The platform check runs first, and only a chain it accepts goes on to the
                    // validity-date check on the leaf certificate.
                    origTrustManager.checkClientTrusted(certs, authType);
                    X509Certificate cert = certs[0];
                    try {
                        cert.checkValidity();
                    } catch (Exception ex) {
                        throw new CertificateException(
                                "Your SSL Certificate has expired or not valid/trusted.");
                    }
                }

                public void checkServerTrusted(
                        X509Certificate[] certs, String authType)
                        throws CertificateException {
                    origTrustManager.checkServerTrusted(certs, authType);
                    X509Certificate cert = certs[0];
                    try {
                        cert.checkValidity();
                    } catch (Exception ex) {
                        throw new CertificateException(
                                "Your SSL Certificate has expired or not valid/trusted.");
                    }
                }
            }};
            // Becomes the process default for HttpsURLConnection, which the HurlStack in
            // getRequestQueue opens.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            // The current default is captured before it is replaced, so the wrapper delegates to
            // the platform verifier and not to itself.
            final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Hosts whose name contains one of the listed substrings, including any
                    // containing "api", get the normal verification. So does a hostname that
                    // appears inside a HockeyUtil URL, where the containment runs the other way. A
                    // hostname that matches none of the branches is refused, and its connection
                    // fails.
                    if (hostname.contains("api") || hostname.contains("in.appcenter.ms") || hostname.contains("api-dev2"))
                        return defaultHostnameVerifier.verify(hostname, session);
                    else if (hostname.contains("ws-alpha.vendor.example") || hostname.contains("ovdevbr"))
                        return defaultHostnameVerifier.verify(hostname, session);
                    else if (hostname.contains("api-echo") || hostname.contains("api-alpha") || hostname.contains("watson.cloud.ibm.com"))
                        return defaultHostnameVerifier.verify(hostname, session);
                    else if (hostname.contains("stream.watsonplatform.net"))
                        return defaultHostnameVerifier.verify(hostname, session);
                    else if (hostname.contains("play.google.com") || hostname.contains("api") || hostname.contains("in.appcenter.ms"))
                        return defaultHostnameVerifier.verify(hostname, session);
                    else if (HockeyUtil.URL.contains(hostname) || HockeyUtil.FEEDBACK_URL.contains(hostname)) {
                        return defaultHostnameVerifier.verify(hostname, session);
                    } else if (hostname.contains(DocToMeApplication.API_AI_HOSTNAME)) {
                        return defaultHostnameVerifier.verify(hostname, session);
                    }

                    return false;
                }
            });
        } catch (Exception e) {
            // A failure before the defaults are replaced leaves the platform defaults in place.
            Logger.logException(e);
        }
    }

    private void initAudioConverter() {
        // Loading is asynchronous and its outcome is only logged; nothing else in this class waits
        // for it.
        AndroidAudioConverter.load(this, new ILoadCallback() {
            @Override
            public void onSuccess() {
                Logger.log("AndroidAudioConverter::: onSuccess");
            }

            @Override
            public void onFailure(Exception e) {
                Logger.log("AndroidAudioConverter::: onFailure");
            }
        });
    }
}
