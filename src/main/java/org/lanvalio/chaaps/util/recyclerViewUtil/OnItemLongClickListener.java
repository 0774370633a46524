package org.lanvalio.chaaps.util.recyclerViewUtil;

/**
 * The long-clicked item arrives untyped, so receivers cast it.
 */
public interface OnItemLongClickListener {
    //this interface will return object which is clicked from Recycler view
    void passItemLongClick(Object clickedObj);
}
