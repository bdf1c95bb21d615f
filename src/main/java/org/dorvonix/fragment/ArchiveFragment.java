/*
 * Shows one channel's guide as a list. NEW mode lists the programmes not yet ended, with the one
 * on now first, and ARCHIVE mode lists those already ended. The button swaps the mode and rebuilds
 * the list. A row click calls back the host activity, which must implement ChannelSelector. In NEW
 * mode it plays the channel live whichever row was clicked; in ARCHIVE mode it passes the row
 * position, which the activity turns back into an entry through getEntry.
 */
package org.dorvonix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.dorvonix.R;
import org.dorvonix.adapter.ArchiveListAdapter;
import org.dorvonix.listener.ChannelSelector;
import org.dorvonix.model.ArchiveEntry;
import org.dorvonix.model.Channel;

/**
 * A channel's programme guide: what is on now and to come, or the archive of ended programmes.
 */
public class ArchiveFragment
	extends Fragment
{

	public enum Mode { NEW, ARCHIVE }

	private Channel mChannel;
	private Mode mMode = Mode.NEW;
	private Button mModeButton;
	private ListView mListView;

	public ArchiveFragment setChannel(Channel channel) {
		mChannel = channel;
		return this;
	}

	public ArchiveEntry getEntry(int position) {
		// Valid only after the view exists. Positions refer to the list currently shown.
		return (ArchiveEntry) mListView.getItemAtPosition(position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A guide that the system restores has no channel; choosing one replaces it.
		if (mChannel == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.fr_archive, container, false);
		mModeButton = view.findViewById(R.id.bt_archive_mode);
		mListView = view.findViewById(R.id.lv_archive);
		mModeButton.setOnClickListener(v -> {
			mMode = (mMode == Mode.NEW) ? Mode.ARCHIVE : Mode.NEW;
			refresh();
		});
		mListView.setOnItemClickListener((parent, row, position, id) -> {
			ChannelSelector selector = (ChannelSelector) getActivity();
			if (mMode == Mode.NEW) {
				selector.channelSelected();
			} else {
				selector.channelArchiveSelected(position);
			}
		});
		refresh();
		return view;
	}

	private void refresh() {
		mModeButton.setText((mMode == Mode.NEW) ? R.string.archive : R.string.guide);
		mListView.setAdapter(new ArchiveListAdapter(getActivity(),
				mChannel.getProgrammes(mMode != Mode.NEW, System.currentTimeMillis() / 1000), mMode));
	}

}
