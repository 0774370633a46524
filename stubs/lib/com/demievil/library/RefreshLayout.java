// Stand-in for demievil's RefreshLayout (not served here): a pull-to-refresh container, here
// simply androidx's SwipeRefreshLayout.
package com.demievil.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RefreshLayout extends SwipeRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
