/*
 * A playable channel: name, stream URL, a protected flag checked against parental control, and
 * guide entries that the loader fills in start order.
 */
package org.dorvonix.model;

import java.util.ArrayList;
import java.util.List;

public class Channel {

	private final String mName;
	private final String mUrl;
	private final boolean mProtected;
	private final List<ArchiveEntry> mProgrammes = new ArrayList<ArchiveEntry>();

	public Channel(String name, String url, boolean isProtected) {
		mName = name;
		mUrl = url;
		mProtected = isProtected;
	}

	public String getName() {
		return mName;
	}

	public String getUrl() {
		return mUrl;
	}

	public boolean isProtected() {
		return mProtected;
	}

	public List<ArchiveEntry> getProgrammes() {
		// Returns the list itself, and the loader adds the guide to it.
		return mProgrammes;
	}

	/** The programmes that ended by now, or those that did not: the one on now first. */
	public List<ArchiveEntry> getProgrammes(boolean ended, long now) {
		List<ArchiveEntry> result = new ArrayList<ArchiveEntry>();
		for (ArchiveEntry entry : mProgrammes) {
			// An entry ending exactly at now counts as ended. Order is kept, so with sorted
			// entries the first unended one is on now or next.
			if ((entry.getTimeTo() <= now) == ended) {
				result.add(entry);
			}
		}
		return result;
	}

	public String getArchiveUrl(long utc, long now) {
		// Uses & when the URL already has a query.
		return mUrl + (mUrl.contains("?") ? "&" : "?") + "utc=" + utc + "&lutc=" + now;
	}

}
