/*
 * Autocomplete field that, when a suggestion is picked, writes an AutoCompleteObject's name into
 * the box instead of the item's toString. Any other item type, or a name failing
 * TextUtils.isValidValues, yields empty text.
 */
package org.lanvalio.chaaps.util.autocompleteTextUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import org.lanvalio.chaaps.util.TextUtils;

public class CustomAutoCompleteTextViewBack extends AutoCompleteTextView
{

    public CustomAutoCompleteTextViewBack(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem)
    {
        // AutoCompleteTextView uses this string to replace the typed text after a pick, so the
        // empty default clears the box for items that are not rows.
        String mText = "";
        if (selectedItem instanceof AutoCompleteObject)
        {
            AutoCompleteObject mObject = (AutoCompleteObject) selectedItem;
            if (TextUtils.isValidValues(mObject.name))
            {
                mText = mObject.name;
            }
        }
        return mText;
    }
}
