/*
 * Single no-argument callback asking implementers to update the time.
 */
package org.dorvonix.listener;

public interface TimeListener {
	public void updateTime();
}
