/*
 * Callback type whose implementers supply one no-argument method, onRemove.
 */
package com.google.a.a;

public interface RemoveListener {
    public void onRemove();
}
