/*
 * Single callback that passes a busy flag, true or false.
 */
package org.dorvonix.listener;

public interface ProgressCallback {
	public void setBusy(boolean busy);
}
