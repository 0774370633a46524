/*
 * Shows a settings screen with version and rights text and an expandable list built from
 * mainTitles, which holds only the lock-screen entry. Tapping that group opens a single-choice
 * dialog of durations. The pick is kept in selectedDuration as seconds, and on Ok it is written to
 * DocToMeApplication.prefs and applied through LockScreen.enableLock. The adapter then redraws, so
 * the group title shows the stored duration as formatted by getMints. Clicks on any other group
 * fall through to default expand handling.
 */
package org.lanvalio.chaaps.util.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.services.UserService;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.user.LockScreen;

public class SettingsFragment extends BaseFragment {

	private static final String CHANGE_PASSWORD = "Change Password";
	private static final String CHANGE_PIN = "Change Pin";
	public static boolean isFirstLogin = false;
	private final String SECURITY = "Security";
	private final String PERSONAL_DETAIL = "Personal Detail";
	private final String ACTIVE_SESSION = "Active Sessions";
	/**
	 * Matched case-insensitively against group titles in the group click listener and in
	 * getGroupView.
	 */
	private final String LOCK_SCREEN = "Lock Screen Duration";
	private final String FAX = "eFax Setting";
	private final String NOTIFICATION_SNOOZE = "Snooze Notification Setting";
	private final String PREFERENCS = "Preferences";
	private final String ABOUT = "About";
	private Dialog mPasswordDialog;
	private Dialog mLockDurationDialog;
	private SettingListAdapter mSettingListAdapter;
	private Dialog pinUpdateDialog;
	/**
	 * Holds the picked lock duration in seconds. It starts at 0, and 0 means nothing was picked.
	 * It is not reset when the dialog reopens, so an Ok with no new pick saves the previous pick
	 * again.
	 */
	private long selectedDuration;
	private UserService mUserService;
	/**
	 * The order here sets the row order, and iconRes is read at the same index, so each title
	 * needs an icon at its position.
	 */
	private final String[] mainTitles = new String[]{
			LOCK_SCREEN
	};

	private final int[] iconRes = new int[]{
			R.drawable.ic_setting_lock_screen
			, R.drawable.ic_about
	};

	/**
	 * Returning true consumes the click, so the lock-screen group opens the dialog instead of
	 * expanding. Other groups return false and get the list's default expand and collapse.
	 */
	ExpandableListView.OnGroupClickListener settingListGroupClickListener = (parent, v, groupPosition, id) -> {
		SettingsItems itemName = (SettingsItems) parent.getExpandableListAdapter().getGroup(groupPosition);
		if (itemName.title.equalsIgnoreCase(LOCK_SCREEN)) {
			showDurationDialog();
			return true;
		}
		return false;
	};

	/**
	 * Returns false so the list's default child-click handling still runs after isValidAct.
	 */
	private ExpandableListView.OnChildClickListener settingListChildClickListener = (parent, v, groupPosition, childPosition, id) -> {
		String items = (String) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		isValidAct();
		return false;
	};


	public SettingsFragment() {
		// Required empty public constructor
	}

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mAQuery must be set before setOptionAdapter and setVersionText, which both look up views
		// through it.
		mAQuery = new AQuery(getActivity(), view);
		mUserService = new UserService(getActivity());
		setOptionAdapter();
		setVersionText();
	}

	/**
	 * The adapter and both click listeners are attached to the same ExpandableListView, found
	 * three times through mAQuery.
	 */
	private void setOptionAdapter() {
		mSettingListAdapter = new SettingListAdapter(createMenuData());
		mAQuery.id(R.id.setting_listView).getExpandableListView().setAdapter(mSettingListAdapter);
		mAQuery.id(R.id.setting_listView).getExpandableListView().setOnGroupClickListener(settingListGroupClickListener);
		mAQuery.id(R.id.setting_listView).getExpandableListView().setOnChildClickListener(settingListChildClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setVersionText() {
		// Produces the fixed label "Version: 4.4.0 (17)".
		String str = "Version: " + "4.4.0" + " (" + 17 + ")";
		mAQuery.id(R.id.versionText).getTextView().setText(str);
		mAQuery.id(R.id.tvRights).text(Util.getRightsReservedText(getAct()));
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	/**
	 * Makes one group per title, paired with iconRes at the same index. A title equal to SECURITY
	 * shares the single empty list, while others get their own. Every list is empty, so no group
	 * has children.
	 */
	private ArrayList<SettingsItems> createMenuData() {

		ArrayList<String> empty = new ArrayList<>();

		ArrayList<SettingsItems> menuData = new ArrayList<>();
		int i = 0;
		for (String title : mainTitles) {
			if (title.equalsIgnoreCase(SECURITY))
				menuData.add(new SettingsItems(title, empty, iconRes[i]));
			else
				menuData.add(new SettingsItems(title, new ArrayList<>(), iconRes[i]));
			i++;
		}
		return menuData;
	}


	/**
	 * One group row: its title, its child strings, and the drawable used as the row icon's
	 * background.
	 */
	private class SettingsItems {
		String title;
		ArrayList<String> subItems;
		int iconRes;

		SettingsItems() {
		}

		SettingsItems(String title, ArrayList<String> subItems, int iconRes) {
			this.title = title;
			this.subItems = subItems;
			this.iconRes = iconRes;
		}
	}


	/**
	 * Adapter over menuDataList. Ids are the row positions, which is what hasStableIds reports as
	 * stable.
	 */
	private class SettingListAdapter extends BaseExpandableListAdapter {

		/**
		 * Read when the adapter is built, so the fragment must be attached then, or getActivity
		 * returns null.
		 */
		private LayoutInflater mInflater = LayoutUtil.getLayoutInflater(getActivity());
		ArrayList<SettingsItems> menuDataList;

		SettingListAdapter(ArrayList<SettingsItems> menuDataList) {
			this.menuDataList = menuDataList;
		}

		@Override
		public int getGroupCount() {
			return menuDataList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return menuDataList.get(groupPosition).subItems.size();
		}

		@Override
		public SettingsItems getGroup(int groupPosition) {
			return menuDataList.get(groupPosition);
		}

		@Override
		public String getChild(int groupPosition, int childPosition) {
			return getGroup(groupPosition).subItems.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A recycled convertView carries its holder as its tag, which skips inflation and
			// findViewById.
			SettingListGroupRowHolder holder = null;
			if (convertView == null) {
				holder = new SettingListGroupRowHolder();
				convertView = mInflater.inflate(R.layout.setting_list_group_item, null, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.settingListGroupIcon);
				holder.group_title = (TextView) convertView.findViewById(R.id.settingListGroupTitle);
				convertView.setTag(holder);
			} else {
				holder = (SettingListGroupRowHolder) convertView.getTag();
			}
			String title = getGroup(groupPosition).title;
			// The stored duration is appended, for example 120 gives "Lock Screen Duration (2
			// Minutes)". This is why Ok calls notifyDataSetChanged.
			if (title.equalsIgnoreCase(LOCK_SCREEN)) {
				title += " (" + getMints(DocToMeApplication.prefs.getLastSavedTime()) + ")";
			}

			holder.group_title.setText(title);
			holder.icon.setBackgroundResource(getGroup(groupPosition).iconRes);

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			SettingListChildRowHolder holder;
			String title = getChild(groupPosition, childPosition);

			if (convertView == null) {
				holder = new SettingListChildRowHolder();
				convertView = mInflater.inflate(R.layout.setting_list_child_item, null, false);
				holder.child_title = (TextView) convertView.findViewById(R.id.settingListChildTitle);
				convertView.setTag(holder);
			} else {
				holder = (SettingListChildRowHolder) convertView.getTag();
			}

			holder.child_title.setText(title);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	private class SettingListChildRowHolder {
		TextView child_title;
	}

	private class SettingListGroupRowHolder {
		ImageView icon;
		TextView group_title;
	}

	public void showDurationDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		final String[] items = new String[]{"30 Seconds", "1 Minutes", "2 Minutes", "3 Minutes", "4 Minutes",
				"5 Minutes", "6 Minutes", "7 Minutes", "8 Minutes", "9 Minutes", "10 Minutes"};
		builder.setTitle("Screen Lock duration");

		long currentDuration = DocToMeApplication.prefs.getLastSavedTime();

		Logger.log("currentDuration :: " + currentDuration);

		String string = getMints(currentDuration);

		// Preselects the item whose label equals getMints of the stored value, for example 180
		// gives "3 Minutes" and index 3. When nothing matches, for example 45 gives "45 Seconds",
		// the loop ends with index equal to items.length, which is 11.
		int index = 0;
		for (String string1 : items) {

			if (string1.equalsIgnoreCase(string)) {
				break;
			}
			index++;
		}

		// Parses the leading number: "30 Seconds" gives 30 and "4 Minutes" gives 4 * 60 = 240.
		// Nothing is saved until Ok.
		builder.setSingleChoiceItems(items, index, (dialog, which) -> {

			String item = items[which];

			if (item.contains("Seconds")) {
				selectedDuration = Long.valueOf(item.split(" ")[0]);
			} else {
				selectedDuration = Long.parseLong(item.split(" ")[0]) * 60;
			}
		});

		builder.setPositiveButton("Ok", (dialog, which) -> {
			Logger.log("selectedDuration :: " + selectedDuration);
			// A zero selectedDuration skips saving and enableLock, but the list is still redrawn
			// below.
			if (selectedDuration != 0) {
				DocToMeApplication.prefs.setLastSavedTime(selectedDuration);
				LockScreen.enableLock(getActivity());
			}
			// Deferred through mUiHandler so the redraw runs after the dialog's click callback
			// returns.
			mUiHandler.post(() -> {
				if (mSettingListAdapter != null) {
					mSettingListAdapter.notifyDataSetChanged();
				}
			});
		});

		Dialog progress = builder.create();

		DialogUtil.show(progress, getActivity());
	}

	/**
	 * Turns seconds into the labels used in the dialog. Values of 60 or more become whole minutes
	 * by integer division, for example 150 gives "2 Minutes". Smaller values stay in seconds, for
	 * example 30 gives "30 Seconds". "Minutes" is plural even for 1, which matches the item "1
	 * Minutes".
	 */
	private String getMints(long currentDuration) {

		if (currentDuration >= 60) {
			currentDuration = currentDuration / 60;
			return String.valueOf(currentDuration) + " Minutes";
		} else {
			return String.valueOf(currentDuration) + " Seconds";
		}
	}

	/**
	 * Stores progress in selectedDuration as seconds and shows it as mm:ss. When isDown is false,
	 * 300 seconds are added first, for example progress 75 gives 375, shown as "06:15".
	 */
	private void getTimeDuration(int progress, TextView tvStatus, boolean isDown) {
		int minutes1;
		int seconds;
		if (!isDown) {
			progress = (int) (progress + 5 * 60);
		}
		selectedDuration = progress;
		if (progress < 60) {
			tvStatus.setText("00:" + twoDigitString(progress));

		} else {
			minutes1 = progress / 60;
			seconds = progress % 60;
			String minutes_str = twoDigitString(minutes1);
			String seconds_str = twoDigitString(seconds);
			tvStatus.setText(minutes_str + ":" + seconds_str);
		}
	}


	/**
	 * Pads 0 to 9 to two digits: 0 gives "00", 7 gives "07", and 42 stays "42".
	 */
	private String twoDigitString(int number) {
		if (number == 0) {
			return "00";
		} else if (number < 10) {
			return "0" + number;
		} else
			return String.valueOf(number);
	}
}
