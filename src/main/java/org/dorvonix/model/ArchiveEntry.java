/*
 * An immutable programme: name, description, and start and end in epoch seconds, with its length
 * formatted as hours and minutes.
 */
package org.dorvonix.model;

import java.util.Locale;

/**
 * One programme of a channel's guide. Times are epoch seconds.
 */
public class ArchiveEntry {

	private final String mName;
	private final String mDescription;
	private final long mTimeFrom;
	private final long mTimeTo;

	public ArchiveEntry(String name, String description, long timeFrom, long timeTo) {
		mName = name;
		mDescription = description;
		mTimeFrom = timeFrom;
		mTimeTo = timeTo;
	}

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	public long getTimeFrom() {
		return mTimeFrom;
	}

	public long getTimeTo() {
		return mTimeTo;
	}

	public String getDurationString() {
		// Whole minutes, rounded down: 5400 seconds gives 90 minutes, shown as 1:30.
		long minutes = (mTimeTo - mTimeFrom) / 60;
		return String.format(Locale.ENGLISH, "%d:%02d", minutes / 60, minutes % 60);
	}

}
