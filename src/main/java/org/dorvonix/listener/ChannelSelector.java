/*
 * Callbacks for a channel selection, or an archive pick by position.
 */
package org.dorvonix.listener;

public interface ChannelSelector {

	public void channelSelected();
	
	public void channelArchiveSelected(int position);
	
}
