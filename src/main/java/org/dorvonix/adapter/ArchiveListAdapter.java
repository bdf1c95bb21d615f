/*
 * Renders archive entries into li_archive rows, reusing inflated rows through a ViewHolder kept in
 * each row's tag. Entry times are epoch seconds and are converted to milliseconds for the HH:mm
 * and dd/MM/yyyy formats. Each row is styled by comparing the current time with the entry's end
 * and by the adapter's mode, so finished entries, the first entry in NEW mode and the remaining
 * entries are drawn differently.
 */
package org.dorvonix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.dorvonix.R;
import org.dorvonix.fragment.ArchiveFragment;
import org.dorvonix.model.ArchiveEntry;

public class ArchiveListAdapter
    extends ArrayAdapter<ArchiveEntry>
{

    /**
     * Shared by all rows; formatting uses the device's default time zone.
     */
    private static final SimpleDateFormat mSDF_time = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    private static final SimpleDateFormat mSDF_date = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    private LayoutInflater mInflater;
    private final ArchiveFragment.Mode mMode;

    public ArchiveListAdapter(Context context, List<ArchiveEntry> items, ArchiveFragment.Mode mode) {
        super(context, R.layout.li_archive, items);
        mInflater = LayoutInflater.from(context);
        mMode = mode;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ArchiveEntry item = getItem(position);
        final ViewHolder holder;
        // Only a fresh row is inflated and searched; recycled rows reuse the holder, so each field
        // shown below is set again on every call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.li_archive, parent, false);
            holder.name = convertView.findViewById(R.id.tv_name);
            holder.from = convertView.findViewById(R.id.tv_from);
            holder.to = convertView.findViewById(R.id.tv_to);
            holder.duration = convertView.findViewById(R.id.tv_duration);
            holder.date = convertView.findViewById(R.id.tv_date);
            holder.time = convertView.findViewById(R.id.sb_time);
            holder.icon = convertView.findViewById(R.id.iv_icon);
            holder.details = convertView.findViewById(R.id.iv_details);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(item.getName());
        holder.from.setText(mSDF_time.format(new Date(item.getTimeFrom() * 1000L)));
        holder.to.setText(mSDF_time.format(new Date(item.getTimeTo() * 1000L)));
        // Max is the entry's length in seconds and progress is the seconds elapsed since it
        // started: from 1000, to 4600 and now 2800 gives max 3600 and progress 1800, half the bar.
        // Progress below 0 or above max is clamped by the SeekBar.
        holder.time.setMax((int) (item.getTimeTo() - item.getTimeFrom()));
        holder.time.setProgress((int) (System.currentTimeMillis() / 1000 - item.getTimeFrom()));
        // Disabled so the bar only shows position and cannot be dragged.
        holder.time.setEnabled(false);
        holder.duration.setText(item.getDurationString());
        holder.date.setText(mSDF_date.format(new Date(item.getTimeFrom() * 1000L)));
        // Strictly after the end: with to at 4600, the row counts as finished from second 4601.
        if (System.currentTimeMillis() / 1000 > item.getTimeTo()) {
            holder.icon.setImageResource(R.drawable.ic_done);
            holder.from.setTextColor(getContext().getResources().getColor(R.color.green_text_color));
            holder.to.setTextColor(getContext().getResources().getColor(R.color.green_text_color));
            // A thumb failure is only printed so the row still renders; the bar is hidden anyway.
            try {
                holder.time.setThumb(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            holder.time.setVisibility(View.INVISIBLE);
        } else {
            holder.to.setTextColor(getContext().getResources().getColor(R.color.white_text_color));
            // In NEW mode only the first unfinished row gets the play icon, a visible bar with a
            // thumb and a green start time.
            if ((position == 0) && (mMode == ArchiveFragment.Mode.NEW)) {
                holder.icon.setImageResource(R.drawable.ic_play_small);
                holder.time.setVisibility(View.VISIBLE);
                holder.from.setTextColor(getContext().getResources().getColor(R.color.green_text_color));
                try {
                    holder.time.setThumb(getContext().getResources().getDrawable(R.drawable.ic_thumb));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Other unfinished rows show a planned icon in NEW mode; in any other mode they
                // are drawn as done, like finished entries.
                if (mMode == ArchiveFragment.Mode.NEW) {
                    holder.from.setTextColor(getContext().getResources().getColor(R.color.white_text_color));
                    holder.icon.setImageResource(R.drawable.ic_plan);
                } else {
                    holder.from.setTextColor(getContext().getResources().getColor(R.color.green_text_color));
                    holder.to.setTextColor(getContext().getResources().getColor(R.color.green_text_color));
                    holder.icon.setImageResource(R.drawable.ic_done);
                }
                try {
                    holder.time.setThumb(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                holder.time.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private static class ViewHolder {

        TextView name;
        TextView from;
        TextView to;
        SeekBar time;
        TextView duration;
        TextView date;
        ImageView icon;
        ImageView details;
        
    }

}
