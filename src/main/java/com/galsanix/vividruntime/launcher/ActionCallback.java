/*
 * Declares a single no-argument, no-result callback, onAction, for code that reacts to an action.
 */
package com.galsanix.vividruntime.launcher;

public interface ActionCallback {
	@SuppressWarnings("unused")
    public void onAction();
}
