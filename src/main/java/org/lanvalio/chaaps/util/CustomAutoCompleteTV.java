/*
 * Makes an auto-complete field that always offers its full suggestion list. Filtering ignores the
 * typed text and runs even when nothing has been typed.
 */
package org.lanvalio.chaaps.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class CustomAutoCompleteTV extends AppCompatAutoCompleteTextView
{

    public CustomAutoCompleteTV(Context context)
    {
        super(context);
    }

    public CustomAutoCompleteTV(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomAutoCompleteTV(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     *
     * show all data, whatever text was typed
     */

    @Override
    protected void performFiltering(CharSequence text, int keyCode)
    {
        String filterText = "";
        // The adapter's filter always receives "", so no suggestion is dropped.
        super.performFiltering(filterText, keyCode);
    }

    @Override
    public boolean enoughToFilter()
    {
        // Ignores the minimum-character threshold, so filtering also runs on empty input.
        return true;
    }

}
