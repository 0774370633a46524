package org.lanvalio.chaaps.util.recyclerViewUtil;

/**
 * The clicked item arrives untyped, so receivers cast it to the row type.
 */
public interface OnItemClickListener {
    //this interface will return object which is clicked from Recycler view
    void passItemClick(Object clickedObj);
}
