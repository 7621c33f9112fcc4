package com.quarira.transkey;

/**
 * a listener object that is notified of each edit of the input:
 * 0 when a key is added, 1 when the last key is deleted, 2 when the input is cleared.
 */
public interface ITransKeyActionListenerEx {
    public void input(int type);
}
