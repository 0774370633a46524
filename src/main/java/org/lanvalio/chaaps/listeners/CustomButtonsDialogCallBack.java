package org.lanvalio.chaaps.listeners;

/**
 * Dialog callback with one method for each of three buttons.
 */
public interface CustomButtonsDialogCallBack {
    void onBtn1Clicked();
    void onBtn2Clicked();
    void onBtn3Clicked();
}
