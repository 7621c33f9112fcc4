package com.quarira.transkey;

/**
 * a listener object that is notified of a key event,
 * client can get the result of a key press.
 */
public interface IKeypadActionListener {
    public void onKey(AutoRepeatImageView keypadView);
    public void onDrawPopup(AutoRepeatImageView keypadView);
}
