/*
 * Two callbacks signalling that a dialog closed and help closed.
 */
package org.dorvonix.listener;

public interface SettingsDialogCaller {
	public void dialogClosed();
	public void helpClosed();
}
