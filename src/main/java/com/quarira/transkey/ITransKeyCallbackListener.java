/*
 * Two no-argument callbacks, one for each text size limit, for an implementer to react to.
 */
package com.quarira.transkey;

public interface ITransKeyCallbackListener {
    public void maxTextSizeCallback();
    public void minTextSizeCallback();
}
