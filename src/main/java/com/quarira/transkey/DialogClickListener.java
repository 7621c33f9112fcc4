/*
 * Callback given the TransKeyDialog and the clicked view inside it.
 */
package com.quarira.transkey;

import android.view.View;

public interface DialogClickListener {
    abstract void onClick(TransKeyDialog dialog, View v);
}
