package org.lanvalio.chaaps.util.spinnerUtil;

/**
 * Told which item was picked from a spinner's dropdown.
 */
public interface SpinnerItemClickListener {
    void onItemClicked(SpinnerItem item);
}
