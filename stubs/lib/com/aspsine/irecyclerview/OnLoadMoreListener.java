// Stand-in for aspsine's IRecyclerView (not served here): called when the list is scrolled to
// its end while loading more is enabled.
package com.aspsine.irecyclerview;

public interface OnLoadMoreListener {
    void onLoadMore();
}
