/*
 * Turns a Spinner into a multiple-choice picker. setItems loads the option texts into _items along
 * with a parallel boolean array, mSelection, and a tap opens a checkbox dialog instead of the
 * usual dropdown. Each checkbox change and each setSelection overload writes mSelection, then
 * replaces the single adapter entry with the comma-joined chosen texts, so the closed spinner
 * shows the current choice. Call setItems before any selection, click or getter, because those
 * read both arrays without null checks. The Done button only forwards to the optional
 * PerformDoneClick callback, since selection state is already updated on each tap.
 */
package org.lanvalio.chaaps.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * MultiSelectionSpinner presents a spinner with multiple select options.
 */
public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * Option texts and their checked flags are parallel arrays. setItems gives them the same
     * length, and index i in one always refers to index i in the other.
     */
    String[] _items = null;
    boolean[] mSelection = null;
    /**
     * Holds exactly one string, the label shown in the closed spinner. Every update clears it and
     * then adds one entry.
     */
    ArrayAdapter<String> simple_adapter;
    private String mTitle;
    /**
     * Optional listener. When it is null, Done just closes the dialog.
     */
    PerformDoneClick mPerformDoneClick;

    /**
     * Callback fired when the dialog's Done button is pressed. Read the choice with
     * getSelectedStrings or getSelectedIndicies.
     */
    public interface PerformDoneClick {
        void onDoneClick();
    }

    public MultiSelectionSpinner(Context context) {
        super(context);

        // Each constructor installs the one-entry adapter, so the adapter exists before setItems
        // runs.
        initAdapter(context);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAdapter(context);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAdapter(context);
    }

    public void setPerformDoneClick(PerformDoneClick mPerformDoneClick) {
        this.mPerformDoneClick = mPerformDoneClick;
    }

    /**
     * Adapter initialization with simple string values
     *
     * @param context Context is 'this' reference to the activity.
     */
    private void initAdapter(Context context) {
        simple_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        // Goes through super because this class's own setAdapter always throws.
        super.setAdapter(simple_adapter);
    }

    /**
     * Dialog checkbox callback: which is the row index into _items. Any other index, or a call
     * before setItems, throws.
     */
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (mSelection != null && which < mSelection.length) {
            mSelection[which] = isChecked;

            // Rebuilds the label after every tap. With items {"A","B"}, ticking A and then B shows
            // "A", then "A, B".
            simple_adapter.clear();
            simple_adapter.add(buildSelectedItemString());
        } else {
            throw new IllegalArgumentException(
                    "Argument 'which' is out of bounds.");
        }
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    @Override
    public boolean performClick() {
        // Builds a new dialog on every tap and returns true without calling super, so the standard
        // dropdown never opens.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(mTitle);
        // The dialog's checkboxes start from the current mSelection values.
        builder.setMultiChoiceItems(_items, mSelection, this);
        builder.setCancelable(true);
        // Done does not commit anything, because onClick has already applied each toggle.
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mPerformDoneClick != null) {
                    mPerformDoneClick.onDoneClick();
                }
            }
        });
        builder.show();
        return true;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // The adapter is internal, since it must show the joined label, so replacing it is
        // refused.
        throw new RuntimeException(
                "setAdapter is not supported by MultiSelectSpinner.");
    }

    /**
     * Resets all flags to unchecked but shows the first item as the label. An empty array throws
     * at _items[0].
     */
    public void setItems(String[] items) {
        _items = items;
        mSelection = new boolean[_items.length];
        simple_adapter.clear();
        simple_adapter.add(_items[0]);
        Arrays.fill(mSelection, false);
    }

    public void setItems(List<String> items) {
        // Copies the list into an array, then behaves like the array overload, including the throw
        // on an empty list.
        _items = items.toArray(new String[items.size()]);
        mSelection = new boolean[_items.length];
        simple_adapter.clear();
        simple_adapter.add(_items[0]);
        Arrays.fill(mSelection, false);
    }

    /**
     * Adds to the existing selection without clearing it first. Texts match by equals; unknown
     * texts are ignored, and duplicate option texts are all marked.
     */
    public void setSelection(String[] selection) {
        for (String cell : selection) {
            for (int j = 0; j < _items.length; ++j) {
                if (_items[j].equals(cell)) {
                    mSelection[j] = true;
                }
            }
        }
        simple_adapter.clear();
        simple_adapter.add(buildSelectedItemString());
    }

    /**
     * Unlike the array overload, clears every flag first, so the result is exactly the given
     * texts.
     */
    public void setSelection(List<String> selection) {
        for (int i = 0; i < mSelection.length; i++) {
            mSelection[i] = false;
        }
        for (String sel : selection) {
            for (int j = 0; j < _items.length; ++j) {
                if (_items[j].equals(sel)) {
                    mSelection[j] = true;
                }
            }
        }
        simple_adapter.clear();
        simple_adapter.add(buildSelectedItemString());
    }

    /**
     * Overrides Spinner's single-position selection to mean "select only this option".
     */
    @Override
    public void setSelection(int index) {
        // Flags are cleared before the bounds check, so an out-of-range index leaves nothing
        // selected and then throws.
        for (int i = 0; i < mSelection.length; i++) {
            mSelection[i] = false;
        }
        if (index >= 0 && index < mSelection.length) {
            mSelection[index] = true;
        } else {
            throw new IllegalArgumentException("Index " + index + " is out of bounds.");
        }
        simple_adapter.clear();
        simple_adapter.add(buildSelectedItemString());
    }

    /**
     * Replaces the selection with the given indices. A bad index throws after earlier indices were
     * already marked, and the label is not refreshed.
     */
    public void setSelection(int[] selectedIndices) {
        for (int i = 0; i < mSelection.length; i++) {
            mSelection[i] = false;
        }
        for (int index : selectedIndices) {
            if (index >= 0 && index < mSelection.length) {
                mSelection[index] = true;
            } else {
                throw new IllegalArgumentException("Index " + index + " is out of bounds.");
            }
        }
        simple_adapter.clear();
        simple_adapter.add(buildSelectedItemString());
    }

    /**
     * Returns texts in option order, not in the order they were selected, and an empty list when
     * nothing is checked.
     */
    public List<String> getSelectedStrings() {
        List<String> selection = new LinkedList<String>();
        for (int i = 0; i < _items.length; ++i) {
            if (mSelection[i]) {
                selection.add(_items[i]);
            }
        }
        return selection;
    }

    /**
     * Same walk as getSelectedStrings, returning positions instead of texts.
     */
    public List<Integer> getSelectedIndicies() {
        List<Integer> selection = new LinkedList<Integer>();
        for (int i = 0; i < _items.length; ++i) {
            if (mSelection[i]) {
                selection.add(i);
            }
        }
        return selection;
    }

    /**
     * Joins checked texts with ", ". For items {"A","B","C"} with B and C checked, it gives "B,
     * C"; with none checked, it gives "".
     */
    private String buildSelectedItemString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;

        for (int i = 0; i < _items.length; ++i) {
            if (mSelection[i]) {
                if (foundOne) {
                    sb.append(", ");
                }
                foundOne = true;

                sb.append(_items[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Gives the same text as the spinner label, for callers outside the class.
     */
    public String getSelectedItemsAsString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;

        for (int i = 0; i < _items.length; ++i) {
            if (mSelection[i]) {
                if (foundOne) {
                    sb.append(", ");
                }
                foundOne = true;

                sb.append(_items[i]);
            }
        }
        return sb.toString();
    }
}
