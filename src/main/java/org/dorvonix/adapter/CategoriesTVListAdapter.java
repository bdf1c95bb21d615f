/*
 * Lists channel groups as li_tv_channel_group rows whose title color, row height and text size
 * come from the current scheme and the shared TVFontSizeUtils instance. setScheme builds a color
 * state list and row layout parameters and asks the list to redraw; getView applies them on every
 * bind. The row whose title matches the settings string also gets one of eight right-hand settings
 * icons, picked by the color index.
 */
package org.dorvonix.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.dorvonix.R;
import org.dorvonix.model.ChannelGroup;
import org.dorvonix.utils.TVFontSizeUtils;

public class CategoriesTVListAdapter
    extends ArrayAdapter<ChannelGroup>
{

    private LayoutInflater mInflater;
    private AbsListView.LayoutParams mRowLayoutParams;
    private ColorStateList mFocusedColorList;

    private int mColorIndex;
    
    public CategoriesTVListAdapter(Context context, List<ChannelGroup> items, int schemeColor, int colorIndex) {
        super(context, R.layout.li_tv_channel_group, items);
        mInflater = LayoutInflater.from(context);
        // Needs getContext, so it must follow super; it also sets the initial row height and
        // colors.
        setScheme(schemeColor, colorIndex);
    }

    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ChannelGroup item = getItem(position);
        final GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = mInflater.inflate(R.layout.li_tv_channel_group, parent, false);
            holder.rootRoot = convertView.findViewById(R.id.vg_root_root);
            holder.root = convertView.findViewById(R.id.vg_root);
            holder.title = convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // Positions are written on each bind because recycled rows move between positions.
        holder.root.setTag(position);
        holder.title.setTag(position);
        holder.title.setText(item.getTitle());
        holder.title.setTextColor(mFocusedColorList);
        holder.rootRoot.setLayoutParams(mRowLayoutParams);
        // Size is in pixels and is read from the shared instance on every bind, so a changed base
        // size applies as rows are redrawn.
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().baseFontSize());
        // Matched case-insensitively against the localized settings label; indexes 0 to 7 pick the
        // matching selector, and any other index leaves the compound drawables as they were.
        if (getContext().getString(R.string.action_settings).equalsIgnoreCase(item.getTitle())) {
            if (mColorIndex == 0) holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tv_settings_selector, 0);
            else if (mColorIndex == 1) holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tv_settings_selector2, 0);
            else if (mColorIndex == 2) holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tv_settings_selector3, 0);
            else if (mColorIndex == 3) holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tv_settings_selector4, 0);
            else if (mColorIndex == 4) holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tv_settings_selector5, 0);
            else if (mColorIndex == 5) holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tv_settings_selector6, 0);
            else if (mColorIndex == 6) holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tv_settings_selector7, 0);
            else if (mColorIndex == 7) holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tv_settings_selector8, 0);
        } else {
            // Cleared for every other row so that a recycled settings row does not keep its icon.
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return convertView;
    }

    public void setScheme(int schemeColor, int colorIndex) {
        mColorIndex = colorIndex;
        // ColorStateList uses the first entry that matches, and the first entry matches every
        // unselected state, so the text is white whenever the row is not selected and schemeColor
        // whenever it is.
        int[][] states = new int[][] {
            new int[]{-android.R.attr.state_selected},
            new int[]{android.R.attr.state_selected},
            new int[]{android.R.attr.state_focused},
            new int[]{android.R.attr.state_pressed}};
        int[] colors = new int[]{getContext().getResources().getColor(R.color.tv_text_white), schemeColor, schemeColor, schemeColor};
        mFocusedColorList = new ColorStateList(states, colors);
        // Row height comes from the shared font-size instance at the time of this call; getView
        // applies these parameters to each row's outer view.
        mRowLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                                        TVFontSizeUtils.getInstance().adjustedCategoryRowHeight());
        // Redraws the visible rows so a scheme change takes effect immediately.
        notifyDataSetChanged();
    }
    
    private static class GroupHolder {
        
        ViewGroup rootRoot;
        ViewGroup root;
        TextView title;
        
    }

}
