package com.quarira.transkey;

import android.content.Intent;

import java.io.Serializable;

/**
 * a listener object that is notified when input is done or cancelled;
 * client can receive the input result.
 */
public interface ITransKeyActionListener extends Serializable {

    public void done(final Intent data);
    public void cancel(final Intent data);
}
