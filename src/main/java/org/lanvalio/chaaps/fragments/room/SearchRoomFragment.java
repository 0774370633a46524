/*
 * Lets the user type a room search value and look it up. The search button starts disabled, and a
 * text watcher enables it only while the field holds more than two characters. A tap passes the
 * field text to CallingUtil.performSearchRoom. Its callback reads the outcome from the shared
 * SearchRoomModel: a valid code replaces the screen with CheckInRoomFragment, and anything else
 * toasts the response message. CallingUtil.getFcmToken is also called with null each time the view
 * is created.
 */
package org.lanvalio.chaaps.fragments.room;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.models.SearchRoomModel;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.TagUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class SearchRoomFragment extends BaseFragment {
	private final String TAG = TagUtil.getTag(this);
	private EditText mSearchRoomEt;

	public static SearchRoomFragment getInstance() {
		return new SearchRoomFragment();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_room_search, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mAQuery = new AQuery(getAct(), view);

		mSearchRoomEt = Util.getFloatingLabelInput(mAQuery, getStr(R.string.three_char_hint), R.id.searchRoomEditText, 0, true);
		setBtnWidth(R.id.searchRoomBtn);
		// Disabled at start so an empty field cannot be searched; only the watcher below turns it
		// back on.
		mAQuery.id(R.id.searchRoomBtn).enabled(false).clicked(v -> performSearch());

		// Search is only allowed once at least three characters are entered
		mSearchRoomEt.addTextChangedListener(new InputTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// Re-checked on every edit: "ab" has length 2 and disables the button, "abc" has
				// length 3 and enables it, and deleting back to two characters disables it again.
				mAQuery.id(R.id.searchRoomBtn).enabled(s.length() > 2);
			}
		});

		CallingUtil.getInstance().getFcmToken(null);
	}

	private void performSearch() {
		String enteredDoctorId = TextUtils.getFieldText(mSearchRoomEt);
		CallingUtil.getInstance().performSearchRoom(getAct(), enteredDoctorId, false, true, () -> {
			// The callback takes no arguments, so the response code and message are read back from
			// the SearchRoomModel singleton rather than passed in.
			if (ServiceUtil.isValidCode(SearchRoomModel.getInstance().response.code)) {
				BaseActivity.replaceFragment(getAct(), CheckInRoomFragment.getInstance());
			} else {
				showToast(SearchRoomModel.getInstance().response.message);
			}
		});
	}

	@Override
	public void showHideKeyboard(boolean isKeyboardShown) {
		handleKeyboard(isKeyboardShown, R.id.emergency_layout);
	}
}
