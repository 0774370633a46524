/*
 * Callback that RecyclerViewUtil fires when a scrolled list reaches its bottom.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil;

public interface OnCustomLoadMoreListener {
    void invokeLoadMore();
}
