/*
 * Shows downloadable audio grouped by Section in a pinned-header list. Each group header shows the
 * book name, the summed size, a state icon and an expand toggle, and each child row shows one
 * WeightedEntry's chapter reference and size. The expanded flag on each Section is the only
 * expansion state: tapping the header's close area or calling toggleGroup flips it, and
 * notifyDataSetChanged then re-reads getChildrenCount. Taps on state icons go to
 * OnChildCheckedListener, and header toggles also call OnSelectionChangedListener when one is set.
 * setGroups refills the list and posts the refresh through the Handler.
 */
package com.selravel.main.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravel.kjv.read.view.PinnedHeaderListView;
import com.selravel.kjv.read.view.ProgressView;
import com.selravel.main.adapter.base.BaseExpandableAdapter;
import com.selravel.manger.BibleManager;
import com.selravel.mode.bean.Section;
import com.selravel.mode.bean.WeightedEntry;
import com.selravel.utils.LanguageHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

/**
 * Expandable list of downloadable sections, with one child row per WeightedEntry. A section's
 * expanded flag controls whether it is open: getChildrenCount reports 0 while it is collapsed.
 */
public class DownloadExpandableAdapter extends BaseExpandableAdapter {

    public interface OnChildCheckedListener {
        void onChildChecked(int groupPosition, int childPosition, boolean isChild);
    }

    public interface OnSelectionChangedListener {
        public void onSelectionChanged();
    }

    /**
     * Built with no Looper argument, this Handler posts to the looper of the thread that created
     * the adapter.
     */
    Handler handler = new Handler();

    private Context context;
    private OnChildCheckedListener childCheckedListener;
    /**
     * The adapter owns this list: setGroups clears and refills it instead of swapping the
     * reference.
     */
    private List<Section> groups = new ArrayList<>();
    private OnSelectionChangedListener selectionListener = null;

    public DownloadExpandableAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int i) {
        if (groups.get(i).isExpanded()) {
            return groups.get(i).getItems().size();
        } else {
            return 0;
        }
    }

    // a child position of -1 returns the group itself
    @Override
    public Object getChild(int groupPosition, int i) {
        if (i == -1) {
            return groups.get(groupPosition);
        } else {
            return groups.get(groupPosition).getItems().get(i);
        }
    }

    @Override
    public long getChildId(int groupPosition, int i) {
        // Every child of a group gets the group's book index as its id, so children within one
        // group share one id.
        return groups.get(groupPosition).getIndex();
    }

    @Override
    public int getSubViewId1() {
        // Resource ids of the header's close area and state area, handed to the base adapter
        // through these two overrides.
        return R.id.fm_close;
    }

    @Override
    public int getSubViewId2() {
        return R.id.fm_state;
    }

    @Override
    public View getPinnedView(final int groupPosition, View convertView, ViewGroup parent) {
        final Section section = (Section) getChild(groupPosition, -1);
        if (convertView == null) {
            // Inflating with a null root means the root layout params from the XML are not applied
            // to the header.
            LayoutInflater inflate = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflate.inflate(R.layout.audio_down_second_item, null);
        }

        ImageView chooseImage = convertView.findViewById(R.id.iv_choose_state);
        FrameLayout closeLayout = convertView.findViewById(R.id.fm_close);
        TextView bookNameView = convertView.findViewById(R.id.tv_book_name);
        TextView sizeView = convertView.findViewById(R.id.tv_file_size);
        final ImageView closeImage = convertView.findViewById(R.id.iv_close);
        ProgressView progressView = convertView.findViewById(R.id.progress_view);

        // getState() is the group's download state: 0 unchosen, 1 chosen, 2 in progress, which
        // shows the progress view, 3 downloaded, which is not clickable. Other values keep the
        // recycled view's previous state.
        switch (section.getState()) {
            case 0:
                chooseImage.setImageResource(R.drawable.ico_no_choose);
                chooseImage.setClickable(true);
                progressView.setVisibility(View.GONE);
                chooseImage.setVisibility(View.VISIBLE);
                break;
            case 1:
                chooseImage.setImageResource(R.drawable.ico_choose);
                chooseImage.setClickable(true);
                progressView.setVisibility(View.GONE);
                chooseImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                progressView.setVisibility(View.VISIBLE);
                chooseImage.setVisibility(View.GONE);
                break;
            case 3:
                chooseImage.setImageResource(R.drawable.ico_downed);
                chooseImage.setClickable(false);
                progressView.setVisibility(View.GONE);
                chooseImage.setVisibility(View.VISIBLE);
                break;
        }
        // The section's index is used as the book index for the name lookup.
        bookNameView.setText(BibleManager.getInstance(context.getApplicationContext()).getBook(section.getIndex()).getName());
        // The group size is the sum of its entries' getFileSize() values, read as bytes. For
        // example, two entries of 524288 bytes each give 1.00M.
        long totalBytes = 0;
        List<WeightedEntry> entries = section.getItems();
        // For example, entries of 1048576 and 524288 bytes sum to 1572864, which shows as 1.50M.
        for (int i = 0; i < entries.size(); i++) {
            totalBytes += entries.get(i).getFileSize();
        }
        //Unit: MB
        BigDecimal sizeDecimal = new BigDecimal(
                totalBytes / (1024 * 1024F));
        sizeView.setText(String.format(LanguageHelper.getLocale(), "%.2fM", sizeDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
        closeImage.setImageResource(section.isExpanded() ? R.drawable.ico_close_up : R.drawable.ico_open);
        // The tag carries the section and position of this bind, so the click handler reads them
        // from the view it was given.
        closeLayout.setTag(new Object[]{section, groupPosition});
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object[] datas = (Object[]) view.getTag();
                int tagPosition = (int) datas[1];
                Section tagSection = (Section) datas[0];
                if (tagSection.isExpanded()) {
                    tagSection.setExpanded(false);
                } else {
                    tagSection.setExpanded(true);
                }
                // This reads the captured section before it is synced on the next line, so it
                // shows the icon for the new state, matching the mapping that binding the group
                // uses after the toggle.
                closeImage.setImageResource(section.isExpanded() ? R.drawable.ico_open : R.drawable.ico_close_up);
                // Copies the toggled flag onto the section captured at this bind. When the tag
                // came from the same bind, both names refer to one object.
                section.setExpanded(tagSection.isExpanded());
                // The refresh makes the list call getChildrenCount again, so the children appear
                // or disappear.
                notifyDataSetChanged();

                if (selectionListener != null) {
                    selectionListener.onSelectionChanged();
                }
            }
        });

        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (childCheckedListener != null) {
                    // Child -1 with isChild false tells the listener that the whole group was
                    // tapped.
                    childCheckedListener.onChildChecked(groupPosition, -1, false);
                }
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
        // The child row looks up both its entry and its parent group, because the reference text
        // needs the group's book index.
        final WeightedEntry entry = (WeightedEntry) getChild(groupPosition, childPosition);

        final Section group = (Section) getChild(groupPosition, -1);

        if (convertView == null) {
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflate.inflate(R.layout.audio_down_first_item, null);
        }
        // Visibility is reset on every bind, so a reused row always shows.
        convertView.setVisibility(View.VISIBLE);

        ImageView chooseImage;
        TextView bookNameView, sizeView;
        FrameLayout closeLayout;
        ProgressView progressView;

        closeLayout = convertView.findViewById(R.id.fm_close);
        chooseImage = convertView.findViewById(R.id.iv_choose_state);
        bookNameView = convertView.findViewById(R.id.tv_book_name);
        sizeView = convertView.findViewById(R.id.tv_file_size);
        progressView = convertView.findViewById(R.id.progress_view);

        // getWeight() uses the same 0 to 3 mapping as the group header's state. Any other value
        // keeps the recycled view's previous look.
        switch (entry.getWeight()) {
            case 0:
                chooseImage.setImageResource(R.drawable.ico_no_choose);
                chooseImage.setClickable(true);
                progressView.setVisibility(View.GONE);
                chooseImage.setVisibility(View.VISIBLE);
                break;
            case 1:
                chooseImage.setImageResource(R.drawable.ico_choose);
                chooseImage.setClickable(true);
                progressView.setVisibility(View.GONE);
                chooseImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                progressView.setVisibility(View.VISIBLE);
                chooseImage.setVisibility(View.GONE);
                break;
            case 3:
                chooseImage.setImageResource(R.drawable.ico_downed);
                chooseImage.setClickable(false);
                progressView.setVisibility(View.GONE);
                chooseImage.setVisibility(View.VISIBLE);
                break;
        }
        // Child rows share some view ids with the header but hide the close area, so only headers
        // toggle expansion.
        closeLayout.setVisibility(View.GONE);
        // getChapter() is treated as one-based and shifted down before formatReference, as in
        // AudioDownedAdapter.
        bookNameView.setText(BibleManager.getInstance(context.getApplicationContext()).formatReference(group.getIndex(), entry.getChapter() - 1));

        // Same byte-to-MB conversion as the header, applied to this entry alone. For example,
        // 2097152 bytes shows as 2.00M.
        BigDecimal sizeDecimal = new BigDecimal(//对象保留两位小数
                entry.getFileSize() / (1024 * 1024F));
        // format 返回的是字符串
        sizeView.setText(String.format(LanguageHelper.getLocale(), "%.2fM", sizeDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));

        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (childCheckedListener != null) {
                    // A child tap passes isChild true, the reverse of the group tap in getPinnedView.
                    childCheckedListener.onChildChecked(groupPosition, childPosition, true);
                }
            }
        });
        return convertView;
    }

    @Override
    public PinnedHeaderListView.SubViewClickListener getOnSubViewClickListener() {
        // Returns the subViewClickListener field declared in BaseExpandableAdapter, not one built
        // in this class.
        return subViewClickListener;
    }

    /**
     * Flips expansion the same way as a header tap, but it leaves the header icon and the
     * selection listener alone.
     */
    public void toggleGroup(int groupPosition) {
        if (groups.get(groupPosition).isExpanded()) {
            groups.get(groupPosition).setExpanded(false);
        } else {
            groups.get(groupPosition).setExpanded(true);
        }
        notifyDataSetChanged();
    }

    public void setOnChildCheckedListener(OnChildCheckedListener childCheckedListener) {
        this.childCheckedListener = childCheckedListener;
    }

    /**
     * Replaces all groups. A null newData makes addAll throw NullPointerException.
     */
    public void setGroups(List<Section> newData) {
        if (groups.size() > 0)
            groups.clear();
        groups.addAll(newData);
        // The refresh runs later on the Handler's thread, after the list has already been
        // refilled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
