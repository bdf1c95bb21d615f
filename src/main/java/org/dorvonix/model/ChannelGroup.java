/*
 * A titled list of channels that holds the list it is given; the loader adds to that list after
 * construction.
 */
package org.dorvonix.model;

import java.util.List;

public class ChannelGroup {

	private final String mTitle;
	private final List<Channel> mChannels;

	public ChannelGroup(String title, List<Channel> channels) {
		mTitle = title;
		mChannels = channels;
	}

	public String getTitle() {
		return mTitle;
	}

	public List<Channel> getChannels() {
		return mChannels;
	}

}
