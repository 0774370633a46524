/*
 * AppCompat autocomplete field that always hands the adapter's filter an empty string, whatever
 * the user typed. Typed text therefore never narrows the suggestion list through this view, and
 * the adapter alone decides what is shown.
 */
package org.lanvalio.chaaps.util.autocompleteTextUtil;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class CustomAutoCompleteView extends AppCompatAutoCompleteTextView
{

    // this is how to disable AutoCompleteTextView filter
    public CustomAutoCompleteView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomAutoCompleteView(Context context)
    {
        super(context);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode)
    {
        // keyCode is still passed through unchanged. With LocalDataAdapter, for example, the empty
        // constraint matches every item.
        String filterText = "";
        super.performFiltering(filterText, keyCode);
    }
}
