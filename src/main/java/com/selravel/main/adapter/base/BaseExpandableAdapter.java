package com.selravel.main.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selravel.kjv.read.view.PinnedHeaderListView;

/**
 * Flattens sections into one list, where each section is one header row followed by its items. For
 * example, sections of 2 and 3 items give header 0, items 1–2, header 3 and items 4–6, for a count
 * of 7.
 */
public abstract class BaseExpandableAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {

    /** View type for the Section header */
    private static int sectionViewType = 0;

    /** View type for the Items contained in the sections */
    private static int itemViewType = 1;

    // Map used to cache the position to section query
    private SparseArray<Integer> sectionForPositionCache = new SparseArray<Integer>();

    // Map used to cache the position to item within section query
    private SparseArray<Integer> positionCache = new SparseArray<Integer>();

    // Map used to cache the number of items in each section
    private SparseArray<Integer> itemCountCache = new SparseArray<Integer>();

    // Save total count
    private int totalCount = -1;

    // Save section count
    private int sectionCount = -1;

    private int getCachedItemCount(int sec) {
        Integer itemCount = itemCountCache.get(sec);
        if (itemCount != null) {
            return itemCount;
        }
        itemCount = getChildrenCount(sec);
        itemCountCache.put(sec, itemCount);
        return itemCount;
    }

    private int getCachedSectionCount() {
        if (sectionCount >= 0) {
            return sectionCount;
        }
        sectionCount = getGroupCount();
        return sectionCount;
    }

    private PinnedHeaderListView listView;
    protected PinnedHeaderListView.SubViewClickListener subViewClickListener = null;

    public void setSubViewClickListener(PinnedHeaderListView.SubViewClickListener subViewClickListener) {
        this.subViewClickListener = subViewClickListener;
    }

    public void setListView(PinnedHeaderListView listView) {
        this.listView = listView;
    }

    /**
     * Tells if a given view in the list is a pinned header.
     */
    @Override
    public final boolean isSectionHeader(int position) {
        int sections = getCachedSectionCount();

        int curPosition = 0;
        for (int sec = 0; sec < sections; sec++) {

            // The walk stops early once it passes the position, so later section counts are not
            // computed.
            if (position == curPosition) {
                return true;
            } else if (position < curPosition) {
                return false;
            }
            // Not this section, jump to next
            curPosition += getCachedItemCount(sec) + 1;
        }

        return false;
    }

    @Override
    public final int getSectionForPosition(int position) {

        Integer cachedSection = sectionForPositionCache.get(position);
        if (cachedSection != null) {
            return cachedSection.intValue();
        }

        int sections = getCachedSectionCount();
        int curPosition = 0;

        for (int sec = 0; sec < sections; sec++) {
            int items = getCachedItemCount(sec);

            // The range includes the header row, so a header resolves to its own section.
            // Positions past the end fall through and return 0.
            if (position >= curPosition
                    && position < curPosition + items + 1) {
                sectionForPositionCache.put(position, Integer.valueOf(sec));
                return sec;
            }

            curPosition += items + 1;
        }

        return 0;
    }

    @Override
    public final int getCount() {
        int ret = 0;
        int sections = getCachedSectionCount();
        for (int sec = 0; sec < sections; sec++) {
            ret += 1 + getCachedItemCount(sec);
        }
        totalCount = ret;
        return ret;
    }

    @Override
    public final Object getItem(int position) {
        // For a header position, the in-section index passed on is -1.
        return getChild(getSectionForPosition(position),
                getPositionInSection(position));
    }

    @Override
    public final long getItemId(int position) {
        return getChildId(getSectionForPosition(position),
                getPositionInSection(position));
    }

    /**
     * Returns the view type for the given positions. This type is needed in
     * order to determine which views can be recycled as we scroll through the
     * list.
     */
    @Override
    public final int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            // Header types are offset past the item types. With the defaults, a header is 2 + 0 =
            // 2, an item is 1, and getViewTypeCount is 3. BaseAdapter requires every type to be
            // below that count.
            return getSectionViewTypeCount() + getSectionType(getSectionForPosition(position));
        }
        return getItemType(getSectionForPosition(position),
                getPositionInSection(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            return getPinnedView(getSectionForPosition(position), convertView,
                    parent);
        }
        return getChildView(getSectionForPosition(position),
                getPositionInSection(position), convertView, parent);
    }

    @Override
    public final int getViewTypeCount() {
        return getSectionViewTypeCount() + getItemViewTypeCount();
    }

    @Override
    public int getSectionType(int section) {
        return sectionViewType;
    }

    public int getItemType(int section, int position) {
        return itemViewType;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int section);

    /**
     * Returns how many types of views the headers of this adapter can generate.
     */
    public int getSectionViewTypeCount() {
        return 2;
    }

    /**
     * Returns how many types of views the items of this adapter can generate.
     * By default one.
     */
    public int getItemViewTypeCount() {
        return 1;
    }

    public abstract View getChildView(int section, int position,
                                     View convertView, ViewGroup parent);

    public int getPositionInSection(int position) {

        Integer cachedPosition = positionCache.get(position);
        if (cachedPosition != null) {
            return cachedPosition.intValue();
        }

        int sections = getCachedSectionCount();
        int curPosition = 0;

        for (int sec = 0; sec < sections; sec++) {
            int items = getCachedItemCount(sec);

            if (position >= curPosition
                    && position < curPosition + items + 1) {
                // The header takes the first slot, so it yields -1 and the first item yields 0. In
                // the example above, position 3 gives -1 and position 5 gives 1.
                int pos = position - curPosition - 1;
                positionCache.put(position, Integer.valueOf(pos));
                return pos;
            }

            curPosition += items + 1;
        }

        return 0;
    }

    @Override
    public abstract View getPinnedView(int section, View convertView,
                                       ViewGroup parent);

    public abstract Object getChild(int section, int position);

    public abstract long getChildId(int section, int position);

    /**
     * Clear the internal cache and trigger rebuilding it when
     * notifyDataSetChanged() is called.
     */
    @Override
    public void notifyDataSetChanged() {
        // Caches are emptied before super notifies, so the list sees fresh counts when it asks
        // again.
        sectionForPositionCache.clear();
        positionCache.clear();
        itemCountCache.clear();
        totalCount = -1;
        sectionCount = -1;
        super.notifyDataSetChanged();
    }

    /**
     * Clear the internal cache and trigger rebuilding it when
     * notifyDataSetInvalidated() is called.
     */
    @Override
    public void notifyDataSetInvalidated() {
        sectionForPositionCache.clear();
        positionCache.clear();
        itemCountCache.clear();
        totalCount = -1;
        sectionCount = -1;
        super.notifyDataSetInvalidated();
    }

}
