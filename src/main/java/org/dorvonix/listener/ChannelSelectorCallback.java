/*
 * Callbacks receiving a Channel to open, or to select with an open flag.
 */
package org.dorvonix.listener;

import org.dorvonix.model.Channel;

public interface ChannelSelectorCallback {
	public void open(Channel channel);
	public void selected(Channel channel, boolean needOpen);
}
