/*
 * Callbacks to show a settings dialog and set button visibility.
 */
package org.dorvonix.listener;

public interface CustomActionbarCallback {
	public void showSettingsDialog();

	public void setButtonsVisibility(boolean visible, boolean showRefreshButton);
}
