package org.lanvalio.chaaps.util.spinnerUtil;

/**
 * Told when the clear button beside a spinner has emptied it.
 */
public interface SpinnerCrossClickListener {
    void onCrossClicked();
}
