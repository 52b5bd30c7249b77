/*
 * Shows a title and the label of the chosen item; on tap it lays a drop-down ListView of all
 * labels over its parent ViewGroup. Callers give items with setItems and then a SelectListener,
 * which turns each item into a label and hears about picks. Until the listener is set, the view
 * shows no label and ignores taps. refreshItems turns the items into strings and a popup width,
 * and Popup copies those strings into a list that OptionAdapter shares. selectedIndex drives both
 * the shown text and the highlighted row.
 */
package com.selravel.kjv.search.quicklocate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selravel.utils.TextMeasure;
import com.selravel.utils.display.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

public class ListSelector<T> extends LinearLayout implements View.OnClickListener {
    private List<T> items;
    /**
     * Popup width in pixels: the widest label plus 28dp, recomputed on each refresh.
     */
    private float maxWidth;
    /**
     * In sp; used both to measure labels and as the popup rows' text size, so the measured widths
     * match what is drawn.
     */
    private float textSize = 18;
    private int selectedIndex;
    private SelectListener<T> listener;
    private TextView selectedView;
    private TextView titleView;
    private Popup popup;

    public ListSelector(Context context) {
        this(context, null);
    }

    public ListSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_list_selector, this);
        titleView = findViewById(R.id.tv_title);
        selectedView = findViewById(R.id.tv_select);
        popup = new Popup(getContext());
    }

    /**
     * Needs items to be non-null, so setItems must run before setSelectListener. For example, if
     * the widest label measures 90px and 28dp converts to 56px, maxWidth becomes 146px.
     */
    private void refreshItems(SelectListener<T> listener) {
        List<String> list = new ArrayList<>();
        maxWidth = 0;
        for (T item : items) {
            String text = listener.getLabel(item);
            float measure = TextMeasure.measureTextWidth(text, DisplayUtils.spToPx(textSize));
            if (measure > maxWidth) {
                maxWidth = measure;
            }
            list.add(text);
        }
        maxWidth += DisplayUtils.dpToPx(28);
        // Throws when selectedIndex is outside the new items, including for an empty list;
        // QuickLocateFragment checks a saved chapter itself, before any listener is set.
        selectedView.setText(list.get(selectedIndex));
        popup.setItems(list);
    }

    /**
     * With no listener, only the index and list are stored; the shown label, popup rows and width
     * are rebuilt once a listener is set.
     */
    public void setItems(int selectedIndex, List<T> items) {
        this.selectedIndex = selectedIndex;
        this.items = items;
        if (listener != null) {
            refreshItems(listener);
        }
    }

    /**
     * Inside onItemSelected this still returns the previous index, because Popup updates
     * selectedIndex only after calling the listener.
     */
    public int getIndex() {
        return selectedIndex;
    }

    /**
     * Toggles the popup, with the list aligned to the top end of its box; taps before
     * setSelectListener do nothing.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            } else {
                popup.show(this, maxWidth, Gravity.END | Gravity.TOP);
            }
        }
    }

    /**
     * Refreshes at once, so items must already be set, and only afterwards makes the view
     * clickable.
     */
    public void setSelectListener(SelectListener<T> listener) {
        this.listener = listener;
        refreshItems(listener);
        setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Not a PopupWindow: show adds a full-size FrameLayout to this view's parent, and dismiss
     * removes it again.
     */
    private class Popup implements AdapterView.OnItemClickListener {
        private Context context;
        private ViewGroup parent;
        private boolean showing;
        private FrameLayout container;
        private OptionAdapter adapter;
        private List<String> items;

        Popup(Context context) {
            this.items = new ArrayList<>();
            this.context = context;
        }

        /**
         * A new ListView and adapter are built on every show, scrolled to the selected row.
         */
        private FrameLayout buildList() {
            FrameLayout content = new FrameLayout(getContext());

            ListView listView = new ListView(getContext());
            listView.setVerticalScrollBarEnabled(false);
            listView.setOnItemClickListener(this);
            listView.setSelector(android.R.color.transparent);
            listView.setBackgroundResource(R.drawable.shadow_card);
            listView.setDivider(null);
            adapter = new OptionAdapter(context, items);
            listView.setAdapter(adapter);
            listView.setSelection(selectedIndex);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            content.addView(listView, params);
            return content;
        }

        /**
         * Width is at least 100dp. The list box starts at the anchor's top and may use the
         * parent's height below it, e.g. a 1200px-high parent with the anchor at y 300 gives a
         * 900px-high box placed at y 300.
         */
        void show(View anchor, float width, int gravity) {
            float minWidth = DisplayUtils.dpToPx(100);
            if (minWidth > width) {
                width = minWidth;
            }

            FrameLayout content = buildList();

            container = new FrameLayout(context);
            parent = (ViewGroup) anchor.getParent();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) width,
                    (int) (parent.getHeight() - anchor.getY()));
            params.gravity = gravity;
            content.setY(anchor.getY());
            container.addView(content, params);
            // -1 is MATCH_PARENT, so the container covers the whole parent, and a tap outside the
            // list reaches the container's click listener and dismisses the popup.
            LinearLayout.LayoutParams clParams = new LinearLayout.LayoutParams(-1, -1);

            parent.addView(container, clParams);
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            showing = true;
        }

        /**
         * Clears and refills the same list object instead of replacing it, because an existing
         * OptionAdapter holds a reference to that list.
         */
        public void setItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        boolean isShowing() {
            return showing;
        }

        /**
         * Leaves the views alone when nothing was shown, swallows any exception from removing
         * them, and always clears showing.
         */
        void dismiss() {
            if (parent != null && container != null) {
                try {
                    container.removeAllViews();
                    parent.removeView(container);
                } catch (Exception e) {
                    // Ignore this exception
                }
            }
            showing = false;
        }

        /**
         * The label and listener are updated while selectedIndex still holds the old value; then
         * the index changes and the adapter redraws, so the new row is highlighted before the
         * popup is removed.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedView.setText(adapter.getItemText(position));
            listener.onItemSelected(position);
            selectedIndex = position;
            adapter.notifyDataSetChanged();
            dismiss();
        }
    }

    /**
     * Kept as the row view's tag, so a recycled row reaches its TextView without a lookup.
     */
    private class ViewHolder {
        TextView title;
    }

    private class OptionAdapter extends BaseAdapter {
        private final List<String> items;
        private final Context context;

        OptionAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        public String getItemText(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * New rows are a FrameLayout holding a 48dp-high, centred TextView. Colours are set on
         * every call, not only on creation, because a recycled row may have been the highlighted
         * one.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                FrameLayout layout = new FrameLayout(context);
                view = layout;
                TextView title = new TextView(context);
                title.setHeight(DisplayUtils.dpToPx(48));
                title.setTextSize(textSize);
                title.setTextColor(context.getResources().getColor(R.color.text_normal_color));
                title.setGravity(Gravity.CENTER);
                holder = new ViewHolder();
                holder.title = title;

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                layout.addView(title, params);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (position == selectedIndex) {
                holder.title.setTextColor(
                        (context.getResources().getColor(R.color.text_normal_bright_color)));
                holder.title.setBackgroundColor(context.getResources().getColor(R.color.green));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.text_normal_color));
                holder.title.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            holder.title.setText(getItemText(position));

            return view;
        }
    }

    /**
     * getLabel gives the text shown and measured for an item; onItemSelected gets the picked
     * position before getIndex reflects it.
     */
    public interface SelectListener<T> {
        String getLabel(T object);

        void onItemSelected(int position);
    }
}
