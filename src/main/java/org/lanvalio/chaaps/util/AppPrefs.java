/*
 * Keeps app settings and session data in the private SharedPreferences file named by SHARED_NAME,
 * with typed getters and setters over fixed keys plus generic string, long and boolean accessors.
 * Writes go through one static editor that every constructor call replaces, and most setters
 * commit at once, while reads use this instance's own SharedPreferences handle. The current User,
 * the selected PracticeData and the GlobalACLModel are stored as Gson JSON strings, and the load
 * methods decode them and push the result into the AppData or GlobalACLModel singletons. User
 * fields are edited on the AppData copy first and then saved whole through updateCurrentUser. A
 * few helpers use other stores instead: the file named by PREFS_NAME and the default shared
 * preferences.
 */
package org.lanvalio.chaaps.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.provider.ACL.GlobalACLModel;
import org.lanvalio.chaaps.fragments.provider.practice.PracticeData;
import org.lanvalio.chaaps.models.User;

public class AppPrefs {

	/**
	 * Its presence marks a stored user; isAppLoggedIn tests only that the key exists, not what it
	 * holds.
	 */
	private static final String APP_CURRENT_USER_KEY = "appCurrentUserPrefKey";

	public static final String CALL_IN_PROGRESS = "callInProgress";

	public static final String lockScreenKey = "lockScreenKey";

	public static final String lockScreenEnableKey = "screenLockeEnablePrefKey";

	public static final String BACKGROUND_KEY = "backgroundKey";

	/**
	 * Names a separate preferences file, used only by getSharedPrefValue and removeSharedPrefValue
	 * and distinct from the SHARED_NAME file.
	 */
	static String PREFS_NAME = "pref";

	/**
	 * Static and public, and each constructor overwrites it, so all instances share the editor of
	 * the latest AppPrefs; because every instance opens the same SHARED_NAME file, the writes
	 * still land in one store.
	 */
	public static SharedPreferences.Editor prefsEditor;

	public static final String SEVER_OPTION_KEY = "server";

	public static final String USER_NAME_KEY = "user_name";

	/**
	 * Used for PracticeData and GlobalACLModel; the User methods create their own Gson on each
	 * call.
	 */
	private Gson gson = new Gson();

	public static final String EXIT_APP_KEY = "exit_app_key";

	private static final String IN_CALL_KEY = "IN_CALL_KEY";

	private static final String REASON_ADDED_KEY = "reason_added_key";

	private static final String VOICE_RECORDED_KEY = "voice_recorded_key";
	private static final String DOC_ATTACHED_KEY = "doc_attached_key";

	/**
	 * Not final, so reassigning it changes which file later constructors open.
	 */
	public static String SHARED_NAME = "com.vector.videoCalling";

	public static final String PRACTICE_OBJECT_KEY = "selectedPracticeKey";

	public static final String OPEN_VIDU_URL = "openvidu_url";

	public static final String PUSHER_API_KEY = "pusher_api_key";

	private static final String FORGET_PASSWORD_SEVER_OPTION_KEY = "forget_password_server";

	public static final String GLOBAL_ACL_KEY = "globalACLKey";

	/**
	 * Set in the constructor; reads go through it, while writes go through the static editor.
	 */
	private SharedPreferences appSharedPrefs;

	private static final String outside_appKey = "outside_appKey";

	public AppPrefs(Context c) {

		appSharedPrefs = c.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);

		prefsEditor = appSharedPrefs.edit();
	}

	/**
	 * Holds the key name, not the id; setGcmid's parameter shadows it, which is why that method
	 * writes under this.gcmid.
	 */
	private String gcmid = "gcmid";

	public String getGcmid() {
		return appSharedPrefs.getString(gcmid, "");
	}

	public void setGcmid(String gcmid) {

		prefsEditor.putString(this.gcmid, gcmid).commit();
	}

	/**
	 * Removes every key in the SHARED_NAME file, including the stored user, so isAppLoggedIn turns
	 * false; the PREFS_NAME file, the default preferences and the in-memory mAppCurrentUser are
	 * left as they were.
	 */
	public void clearSharedPrefs() {
		prefsEditor.clear().commit();

	}

	public void setUserName(String userName) {

		prefsEditor.putString(USER_NAME_KEY, userName).commit();
	}

	public String getUserName() {
		return appSharedPrefs.getString(USER_NAME_KEY, "");
	}

	/**
	 * Nothing in this class writes EXIT_APP_KEY through a named setter, so this reads false unless
	 * the key was set through saveBoolPref.
	 */
	public boolean isAppExit() {
		return appSharedPrefs.getBoolean(EXIT_APP_KEY, false);
	}

	public void setAppInBackground(boolean isBackground) {

		// Committed through the shared editor like the other setters.
		prefsEditor.putBoolean(BACKGROUND_KEY, isBackground).commit();
	}

	public void setForgetPasswordBaseUrl(String baseUrl) {
		prefsEditor.putString(FORGET_PASSWORD_SEVER_OPTION_KEY, baseUrl).commit();
	}

	public String getForgetPasswordBaseUrl() {
		return appSharedPrefs.getString(FORGET_PASSWORD_SEVER_OPTION_KEY, "");
	}

	public boolean isAppInBackground() {

		return appSharedPrefs.getBoolean(BACKGROUND_KEY, false);
	}

	public void setBaseUrl(String baseUrl) {

		prefsEditor.putString(SEVER_OPTION_KEY, baseUrl).commit();
	}

	public String getBaseUrl() {
		return appSharedPrefs.getString(SEVER_OPTION_KEY, "");
	}

	public void setPusherApiKey(String pusherApiKey) {
		prefsEditor.putString(PUSHER_API_KEY, pusherApiKey).commit();
	}

	public String getPusherApiKey() {
		return appSharedPrefs.getString(PUSHER_API_KEY, "");
	}

	/**
	 * The Pusher server as "host:port"; empty means the cluster's own host.
	 */
	public void setPusherHost(String hostAndPort) {
		prefsEditor.putString("pusherHostKey", hostAndPort).commit();
	}

	public String getPusherHost() {
		return appSharedPrefs.getString("pusherHostKey", "");
	}

	/**
	 * Serialises the practice to JSON under PRACTICE_OBJECT_KEY; loadSelectedPractice reverses
	 * this.
	 */
	public void setSelectedPractice(PracticeData practiceObj) {
		String str = gson.toJson(practiceObj, PracticeData.class);
		saveStrPref(PRACTICE_OBJECT_KEY, str);
	}

	/**
	 * Reads the PREFS_NAME file, not the main store, and returns null instead of an empty string
	 * when the key is absent.
	 */
	public String getSharedPrefValue(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, 0);
		return pref.getString(key, null);
	}

	/**
	 * Failures are logged and swallowed, so callers get no signal that the removal did not happen.
	 */
	public void removeSharedPrefValue(Context context, String key) {
		try {
			SharedPreferences.Editor pref = context.getSharedPreferences(PREFS_NAME, 0).edit();
			pref.remove(key);
			pref.commit();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Checks the app's default preferences, a store separate from both SHARED_NAME and PREFS_NAME,
	 * so keys saved through the instance setters are not seen here.
	 */
	public static boolean checkPrefrenceExists(Context c, String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		if (prefs.contains(key)) {
			return true;
		}
		return false;
	}

	/**
	 * Writes to the default preferences, the same store that checkPrefrenceExists reads.
	 */
	public static void setStrPrefrences(Context c, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString(key, value).commit();
	}

	/**
	 * Store String by key
	 */
	public void putStrKey(String key, String value) {
		prefsEditor.putString(key, value).commit();
	}

	/**
	 * Get String by key
	 */
	public String getStrWithKey(String key) {
		// A missing key yields the empty string, as the typed string getters do.
		return appSharedPrefs.getString(key, "");
	}

	/**
	 * Store Long by key
	 */
	public void putLongKey(String key, Long value) {
		// The value is unboxed for putLong, so it must not be null.
		prefsEditor.putLong(key, value).commit();
	}

	/**
	 * Get Long by key
	 */
	public Long getLongWithKey(String key) {
		// Returns 0, boxed, when the key is absent, so the result is never null.
		return appSharedPrefs.getLong(key, 0);
	}

	private boolean isValidPrefEditor() {
		return prefsEditor != null;
	}

	/**
	 * Does nothing when the static editor is missing; write errors are logged and not rethrown.
	 */
	public void saveBoolPref(String key, boolean value) {
		if (isValidPrefEditor()) {
			try {
				prefsEditor.putBoolean(key, value).apply();
				prefsEditor.commit();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Returns false both for a missing key and for a missing store.
	 */
	public boolean getBoolPref(String key) {
		boolean value = false;
		if (appSharedPrefs != null) {
			value = appSharedPrefs.getBoolean(key, false);
		}

		return value;
	}

	/**
	 * Each flag pair below goes through saveBoolPref and getBoolPref, so a flag that was never set
	 * reads as false.
	 */
	public void setUserInCall(boolean value) {
		saveBoolPref(IN_CALL_KEY, value);
	}

	public boolean isUserInCall() {
		return getBoolPref(IN_CALL_KEY);
	}

	public void setReasonAdded(boolean value) {
		saveBoolPref(REASON_ADDED_KEY, value);
	}

	public boolean isReasonAdded() {
		return getBoolPref(REASON_ADDED_KEY);
	}

	public void setAudioRecorded(boolean value) {
		saveBoolPref(VOICE_RECORDED_KEY, value);
	}

	public boolean isAudioRecorded() {
		return getBoolPref(VOICE_RECORDED_KEY);
	}

	public void setDocAttached(boolean value) {
		saveBoolPref(DOC_ATTACHED_KEY, value);
	}

	public boolean isDocAttached() {
		return getBoolPref(DOC_ATTACHED_KEY);
	}

	public void enableLockOutFromApp(boolean isEnabled) {
		saveBoolPref(outside_appKey, isEnabled);
	}

	public boolean isLockEnableOutFromApp() {
		return getBoolPref(outside_appKey);
	}

	public void setScreenLocked(boolean isLocked) {
		saveBoolPref(lockScreenKey, isLocked);
	}

	public boolean getScreenLocked() {
		return getBoolPref(lockScreenKey);
	}

	public void setScreenLockEnabled(boolean isEnabled) {
		saveBoolPref(lockScreenEnableKey, isEnabled);
	}

	public boolean getScreenLockEnabled() {
		return getBoolPref(lockScreenEnableKey);
	}

	// get last saved lock time of the current user

	public long getLastSavedTime() {
		// Read from the AppData user, not from this store; setLastSavedTime updates that user and
		// persists it.
		return AppData.getInstance().getCurrentUserLockTime();
	}

	/**
	 * True as soon as any user JSON is stored under the key, whatever it contains.
	 */
	public boolean isAppLoggedIn() {
		if (appSharedPrefs != null && appSharedPrefs.contains(APP_CURRENT_USER_KEY))
			return true;

		return false;
	}

	// save the lock time of the current user
	public void setLastSavedTime(long time) {
		// With no current user in AppData, the time is dropped and nothing is written.
		if (AppData.getInstance().getAppCurrentUser() != null) {
			AppData.getInstance().getAppCurrentUser().appLockTime = time;
			updateCurrentUser();
		}
	}

	/**
	 * Saves the whole AppData user as JSON, so every field edited on that object is persisted
	 * together.
	 */
	private void updateCurrentUser() {

		saveUserWithType(AppData.getInstance().getAppCurrentUser(),
				APP_CURRENT_USER_KEY);

	}

	/**
	 * The type argument is used as the preference key; a null user is ignored, which leaves any
	 * earlier JSON in place.
	 */
	public void saveUserWithType(User user, String type) {
		if (user != null) {
			String str = new Gson().toJson(user, User.class);
			saveStrPref(type, str);
		}
	}

	// store the value under the key
	private void saveStrPref(String key, String str) {
		// Without an editor the value is dropped silently; errors are logged, not thrown.
		if (isValidPrefEditor())
			try {
				prefsEditor.putString(key, str).apply();
				prefsEditor.commit();
			} catch (Exception e) {
				Logger.logException(e);
			}
	}

	public User getAppCurrentUser() {

		return getUserFromPref(APP_CURRENT_USER_KEY);
	}

	private User getUserFromPref(String userKey) {
		String userData = getStrPref(userKey);

		// A missing key gives the empty string, which Gson decodes to null, so callers of
		// getAppCurrentUser must handle a null user.
		return new Gson().fromJson(userData,
				User.class);
	}

	/**
	 * In-memory copy, set only by setAppCurrentUser; loadAppCurrentUser stops reloading once it is
	 * filled.
	 */
	private User mAppCurrentUser;

	/**
	 * Retrive String from preference manager.
	 */
	private String getStrPref(String key) {
		String str = "";
		if (appSharedPrefs != null) {
			str = appSharedPrefs.getString(key, "");
		}
		return str;
	}

	/**
	 * Caches the user and writes its JSON; a null user clears the cache but keeps the stored JSON.
	 */
	public void setAppCurrentUser(User appCurrentUser) {
		this.mAppCurrentUser = appCurrentUser;
		saveUserWithType(appCurrentUser, APP_CURRENT_USER_KEY);

	}

	/**
	 * Runs only when the application-wide prefs hold a stored user and this instance's cache is
	 * empty; it then decodes that user and writes it straight back, which fills the cache. For
	 * example, after a restart the cache is null and the key exists, so one decode and one save
	 * take place and later calls do nothing.
	 */
	public void loadAppCurrentUser() {
		if (isAppLogin() && isAppUserEmpty()) {

			setAppCurrentUser(DocToMeApplication.prefs.getAppCurrentUser());

		}
	}

	private boolean isAppUserEmpty() {
		return mAppCurrentUser == null;
	}

	/**
	 * Checks the application-wide instance, which need not be this one.
	 */
	private boolean isAppLogin() {
		return DocToMeApplication.prefs != null && DocToMeApplication.prefs.isAppLoggedIn();
	}

	/**
	 * Requires a current user in AppData: the field is changed on that object, then the whole user
	 * is saved again.
	 */
	public void setUserSpeciality(String userSpeciality) {
		AppData.getInstance().getAppCurrentUser().speciality = userSpeciality;
		updateCurrentUser();

	}

	/**
	 * Comes from AppData, not from this store.
	 */
	public String getUserTypeTitle() {

		return AppData.getInstance().getCurrentUserTypeTitle();
	}

	public String getUserSpeciality() {
		return AppData.getInstance().getCurrentUserSpeciality();
	}

	public void setUserOrganization(String organization) {
		AppData.getInstance().getAppCurrentUser().organization = organization;
		updateCurrentUser();
	}

	public String getUserOrganization() {
		return AppData.getInstance().getCurrentUserOrg();
	}

	/**
	 * When nothing was saved, an empty string decodes to null, and that null is handed to AppData
	 * as the selected practice.
	 */
	public void loadSelectedPractice() {
		String str = getStrPref(PRACTICE_OBJECT_KEY);
		AppData.getInstance().setSelectedPractice(gson.fromJson(str, PracticeData.class));
	}

	/**
	 * Stored as JSON under GLOBAL_ACL_KEY; loadGlobalACLModel decodes it into the GlobalACLModel
	 * singleton and passes null when nothing was saved.
	 */
	public void setGlobalACLModel(GlobalACLModel globalACLModel) {
		String str = gson.toJson(globalACLModel, GlobalACLModel.class);
		saveStrPref(GLOBAL_ACL_KEY, str);
	}

	public void loadGlobalACLModel() {
		String str = getStrPref(GLOBAL_ACL_KEY);
		GlobalACLModel.getInstance().setGlobalACLModel(gson.fromJson(str, GlobalACLModel.class));
	}
}
