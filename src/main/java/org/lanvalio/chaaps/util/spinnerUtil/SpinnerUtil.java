/*
 * Sets up MaterialSpinner and MaterialBetterSpinner fields inside a floating-label layout and
 * keeps the "selected" flags of their SpinnerAdapter in step with the text shown. The
 * getCustomSpinner methods find the spinner inside a container, set its text size and hint, and
 * install an empty adapter. Callers then fill it with setSpinnerAdapter, using SpinnerItem lists
 * built by getSpinnerData or getSpinnerDataForString. Item clicks and default-text setters all go
 * through setSpinnerSelection, which matches items by their TITLE entry. An optional cross button
 * clears the text, and the only static state is a cached label font size.
 */
package org.lanvalio.chaaps.util.spinnerUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.ArrayList;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.util.FloatLabeledEditText;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.ViewScaler;

public class SpinnerUtil {

    /**
     * Map key under which each SpinnerItem stores its display text; selection matching compares
     * the spinner text against this entry.
     */
    public static final String TITLE = "title";
    public static final String ID = "id";
    public static final String DATA = "data";
    /**
     * Wait in milliseconds before setSpinnerDefaultData writes its text.
     */
    private static final int DELAY_MILLIS = 400;
    /**
     * Cached pixel size; 0 means it has not been computed yet.
     */
    private static int spinnerLabelFontSize;

    /**
     * Looks up the container by id in the activity, then the FloatLabeledEditText and the spinner
     * inside it, so the layout must hold both child ids. Returns the spinner with an empty
     * adapter, ready for setSpinnerAdapter.
     */
    public static MaterialSpinner getCustomSpinner(final FragmentActivity fragmentActivity, String labelText, int viewResourceId, boolean isRequired, SpinnerCrossClickListener spinnerCrossClickListener) {
        LinearLayout root_LinearLayout = fragmentActivity.findViewById(viewResourceId);
        final FloatLabeledEditText floatLabeledEditText = root_LinearLayout.findViewById(R.id.floatLabelSpinner);
        final MaterialSpinner spinner = floatLabeledEditText.findViewById(R.id.customMaterialSpinner);
        spinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
        floatLabeledEditText.setHint(Util.getSpannedString(fragmentActivity, labelText, isRequired));
        // Installing a SpinnerAdapter here lets the later casts in the text watcher and in
        // setSpinnerSelection succeed even before real data is set.
        setEmptySpinnerAdapter(fragmentActivity, spinner);
        // Without a listener the cross button gets no click handler and no watcher, so its
        // visibility is left as the layout defines it.
        if (spinnerCrossClickListener != null) {
            final ImageView imageBtn = root_LinearLayout.findViewById(R.id.imgDateCross);
            // Setting the text to "" also fires the watcher below, which hides the button and
            // clears the adapter's selection before the listener is told.
            imageBtn.setOnClickListener(view -> {
                spinner.setText("");
                spinner.clearFocus();
                spinnerCrossClickListener.onCrossClicked();
            });
            spinner.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    final String str = editable.toString();
                    final boolean noText = str.isEmpty();
                    // An empty text, whether typed, cleared by the cross or set in code, hides the
                    // cross and drops every selected flag, so no stale item stays marked.
                    if (noText) {
                        imageBtn.setVisibility(View.GONE);
                        if (spinner.getAdapter() != null) {
                            ((SpinnerAdapter) spinner.getAdapter()).clearSpinnerSelection();
                        }
                    } else {
                        imageBtn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        return spinner;
    }

    /**
     * Each string becomes both the title and the data object of its item; an empty list gives an
     * empty result, and a null list throws.
     */
    public static ArrayList<SpinnerItem> getSpinnerDataForString(ArrayList<String> data) {
        ArrayList<SpinnerItem> spinnerData = new ArrayList<>();
        for (String str : data) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.displayItem.put(TITLE, str);
            spinnerItem.dataItem = str;
            spinnerData.add(spinnerItem);
        }
        return spinnerData;
    }

    /**
     * Same setup as getCustomSpinner, but the container is searched inside the given view, for
     * example an inflated dialog layout, rather than the activity.
     */
    public static MaterialSpinner getCustomSpinnerForDialog(final FragmentActivity fragmentActivity, View view, String labelText, int viewResourceId, boolean isRequired, SpinnerCrossClickListener spinnerCrossClickListener) {
        LinearLayout root_LinearLayout = view.findViewById(viewResourceId);
        final FloatLabeledEditText floatLabeledEditText = root_LinearLayout.findViewById(R.id.floatLabelSpinner);
        final MaterialSpinner spinner = floatLabeledEditText.findViewById(R.id.customMaterialSpinner);
        spinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
        floatLabeledEditText.setHint(Util.getSpannedString(fragmentActivity, labelText, isRequired));
        setEmptySpinnerAdapter(fragmentActivity, spinner);
        if (spinnerCrossClickListener != null) {
            final ImageView imageBtn = root_LinearLayout.findViewById(R.id.imgDateCross);
            imageBtn.setOnClickListener(view1 -> {
                spinner.setText("");
                spinner.clearFocus();
                spinnerCrossClickListener.onCrossClicked();
            });
            spinner.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    final String str = editable.toString();
                    final boolean noText = str.isEmpty();
                    if (noText) {
                        imageBtn.setVisibility(View.GONE);
                        if (spinner.getAdapter() != null) {
                            ((SpinnerAdapter) spinner.getAdapter()).clearSpinnerSelection();
                        }
                    } else {
                        imageBtn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        return spinner;
    }

    /**
     * Dialog variant that takes no cross listener, so the cross button is left untouched.
     */
    public static MaterialSpinner getCustomSpinnerForDialogObject(final FragmentActivity fragmentActivity, Dialog dialog, String labelText, int viewResourceId, boolean isRequired) {
        LinearLayout root_LinearLayout = dialog.findViewById(viewResourceId);
        final FloatLabeledEditText floatLabeledEditText = root_LinearLayout.findViewById(R.id.floatLabelSpinner);
        final MaterialSpinner spinner = floatLabeledEditText.findViewById(R.id.customMaterialSpinner);
        spinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
        floatLabeledEditText.setHint(Util.getSpannedString(fragmentActivity, labelText, isRequired));
        setEmptySpinnerAdapter(fragmentActivity, spinner);
        return spinner;
    }

    /**
     * Computed once from ViewScaler with the factor 2.4 and kept for later calls; a computed
     * result of 0 would be recomputed on every call.
     */
    private static int getSpinnerLabelFont(final FragmentActivity fragmentActivity) {
        if (spinnerLabelFontSize == 0) {
            ViewScaler vs = new ViewScaler(fragmentActivity);
            spinnerLabelFontSize = vs.getPixelsFromPercentageOfHeight((float) 2.4);
        }
        return spinnerLabelFontSize;
    }

    /**
     * Replaces the adapter and the item click handler; nothing happens when the context or the
     * spinner is null.
     */
    public static void setSpinnerAdapter(Context context, final MaterialBetterSpinner spinner, ArrayList<SpinnerItem> spinnerData, final SpinnerItemClickListener spinnerItemClickListener) {
        if (context != null && spinner != null) {
            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(context, spinnerData);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
            // Re-enables a spinner that disableSpinner may have turned off.
            spinner.setEnabled(true);
            spinner.setOnItemClickListener((adapterView, view, i, l) -> {
                try {
                    SpinnerItem selectedItem = (SpinnerItem) adapterView.getItemAtPosition(i);
                    // Marks the clicked item as selected by its title before the caller's listener
                    // runs, so the listener sees updated adapter data. A failed cast or a missing
                    // title is logged instead of thrown.
                    setSpinnerSelection(spinner, selectedItem.displayItem.get(TITLE));
                    if (spinnerItemClickListener != null) {
                        spinnerItemClickListener.onItemClicked(selectedItem);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        }
    }

    /**
     * Same as the four-argument overload with no item listener, but only the context is
     * null-checked.
     */
    public static void setSpinnerAdapter(Context context, final MaterialBetterSpinner spinner, ArrayList<SpinnerItem> spinnerData) {
        if (context != null) {
            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(context, spinnerData);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
            spinner.setEnabled(true);
            spinner.setOnItemClickListener((adapterView, view, i, l) -> {
                try {
                    SpinnerItem selectedItem = (SpinnerItem) adapterView.getItemAtPosition(i);
                    setSpinnerSelection(spinner, selectedItem.displayItem.get(TITLE));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        }
    }

    /**
     * Leaves the enabled state unchanged and swaps in a no-op click handler, so a handler from an
     * earlier setSpinnerAdapter no longer fires.
     */
    public static void setEmptySpinnerAdapter(Context context, final MaterialBetterSpinner spinner) {
        if (context != null) {
            ArrayList<String> emptyData = new ArrayList<>();
            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(context, getSpinnerDataForString(emptyData));
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
            spinner.setOnItemClickListener((adapterView, view, i, l) -> {
            });
        }
    }

    /**
     * Runs setSpinnerDefaultDataNoDelay after DELAY_MILLIS, so any text set in the meantime is
     * overwritten. The no-argument Handler binds to the calling thread's Looper, so this must be
     * called on such a thread, normally the main thread.
     */
    public static void setSpinnerDefaultData(final MaterialBetterSpinner spinner, String defaultText) {
        if (spinner == null) return;
        Handler handler = new Handler();
        handler.postDelayed(() -> setSpinnerDefaultDataNoDelay(spinner, defaultText), DELAY_MILLIS);
    }

    /**
     * Marks the matching item before setting the text. A non-empty text then leaves the selection
     * in place, while an empty one makes the cross watcher clear it again.
     */
    public static void setSpinnerDefaultDataNoDelay(final MaterialBetterSpinner spinner, String defaultText) {
        if (spinner == null) return;
        setSpinnerSelection(spinner, defaultText);
        spinner.setText(defaultText);
        spinner.clearFocus();
    }

    /**
     * Clears every selected flag, then sets it on the first item whose TITLE equals defaultText,
     * ignoring case; with no match, no item stays selected.
     */
    private static void setSpinnerSelection(MaterialBetterSpinner spinner, String defaultText) {
        if (spinner != null) {
            SpinnerAdapter adapter = (SpinnerAdapter) spinner.getAdapter();
            if (adapter != null) {
                try {
                    ArrayList<SpinnerItem> arrayList = adapter.getSpinnerData();
                    if (ListUtil.isValidArrayList(arrayList)) {
                        arrayList = clearPreSelection(arrayList);
                        boolean found = false;
                        int index = 0;
                        for (SpinnerItem item : arrayList) {
                            item.selected = false;
                            // A null title throws here, and the catch below logs it, so the
                            // adapter data is not written back.
                            if (item.displayItem.get(TITLE).equalsIgnoreCase(defaultText)) {
                                item.selected = true;
                                found = true;
                            }
                            // Writes the same object back at its own position, so the list
                            // contents do not change.
                            arrayList.set(index, item);
                            // The index is always above 0 after the increment, so the loop stops
                            // right after the first match. For items "A", "B", "C" and defaultText
                            // "b", it checks A and B, marks B and breaks; C keeps the false set by
                            // clearPreSelection.
                            if (++index > 0 && found) break;
                        }
                        // Hands the updated list back to the adapter.
                        adapter.setSpinnerData(arrayList);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Resets the flags in place on the same list object and returns it, so the caller's list and
     * the returned list are one and the same.
     */
    private static ArrayList<SpinnerItem> clearPreSelection(ArrayList<SpinnerItem> spinnerData) {
        if (ListUtil.isValidArrayList(spinnerData)) {
            for (SpinnerItem item : spinnerData) {
                item.selected = false; //No need to change the ArrayList
            }
        }
        return spinnerData;
    }

    /**
     * Installs an empty adapter with no click listener and disables the spinner. It then shows
     * defaultText after the 400 ms delay, which no list item can match.
     */
    public static void disableSpinner(Context context, MaterialSpinner spinner, String defaultText) {
        if (context != null && spinner != null) {
            ArrayList<SpinnerItem> stateDesc = SpinnerUtil.getSpinnerDataForString(new ArrayList<>());
            SpinnerUtil.setSpinnerAdapter(context, spinner, stateDesc, null);
            spinner.setEnabled(false);
            // Because of the delay, text set on this spinner within 400 ms is replaced by
            // defaultText.
            SpinnerUtil.setSpinnerDefaultData(spinner, defaultText);
        }
    }

    /**
     * Judges only the shown text through TextUtils.isValidValues, not any selected flag in the
     * adapter.
     */
    public static boolean isValidSpinnerSelection(MaterialSpinner spinner) {
        return spinner != null && TextUtils.isValidValues(spinner.getText().toString());
    }

    /**
     * Wraps each element with getSpinnerItem, so each title is the element's toString. A list that
     * fails ListUtil.isValidList gives an empty result.
     */
    public static ArrayList<SpinnerItem> getSpinnerData(ArrayList<?> list) {
        ArrayList<SpinnerItem> spinnerData = new ArrayList();
        if (ListUtil.isValidList(list)) {
            for (Object o : list) {
                spinnerData.add(getSpinnerItem(o));
            }
        }
        return spinnerData;
    }

    /**
     * Only rewrites the hint with the new required flag; a missing container or label view is
     * skipped quietly.
     */
    public static void updateRequiredToOptional(FragmentActivity activity, String labelText, int viewResourceId, boolean isRequired) {
        LinearLayout root_LinearLayout = activity.findViewById(viewResourceId);
        if (root_LinearLayout != null) {
            final FloatLabeledEditText floatLabeledEditText = root_LinearLayout.findViewById(R.id.floatLabelSpinner);
            if (floatLabeledEditText != null) {
                floatLabeledEditText.setHint(Util.getSpannedString(activity, labelText, isRequired));
            }
        }
    }

    /**
     * Keeps the original object as dataItem, so click listeners can get it back from the selected
     * item. A null obj throws.
     */
    public static SpinnerItem getSpinnerItem(Object obj) {
        SpinnerItem spinnerItem = new SpinnerItem();
        spinnerItem.displayItem.put(TITLE, obj.toString());
        spinnerItem.dataItem = obj;
        return spinnerItem;
    }

    /**
     * Same as the three-argument overload but shows no default text; only the context is
     * null-checked.
     */
    public static void disableSpinner(Context context, MaterialSpinner spinner) {
        if (context != null) {
            ArrayList<SpinnerItem> stateDesc = SpinnerUtil.getSpinnerDataForString(new ArrayList<>());
            SpinnerUtil.setSpinnerAdapter(context, spinner, stateDesc, null);
            spinner.setEnabled(false);
        }
    }

    /**
     * Sets the cross button's visibility directly; the next text change on a spinner set up with a
     * cross listener sets it again from the watcher.
     */
    public static void showCrossImage(FragmentActivity activity, int viewResourceId, boolean isVisible) {
        if (activity != null) {
            LinearLayout root_LinearLayout = activity.findViewById(viewResourceId);
            final ImageView imageBtn = root_LinearLayout.findViewById(R.id.imgDateCross);
            if (imageBtn != null) {
                imageBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Replaces only the click handler and keeps the current adapter. It marks the selection by
     * title, then calls the listener if there is one.
     */
    public static void setSpinnerListener(MaterialBetterSpinner spinner, final SpinnerItemClickListener listener) {
        if (spinner != null) {
            spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    SpinnerItem selectedItem = (SpinnerItem) adapterView.getItemAtPosition(i);
                    setSpinnerSelection(spinner, selectedItem.displayItem.get(TITLE));
                    if (listener != null) {
                        listener.onItemClicked(selectedItem);
                    }
                }
            });
        }
    }
}
