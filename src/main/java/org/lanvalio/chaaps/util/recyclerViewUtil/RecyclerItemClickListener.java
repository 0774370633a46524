/*
 * Callback that receives the data object of a clicked list item.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil;

public interface RecyclerItemClickListener {
    void onRecyclerItemClicked(Object clickedObj);
}
