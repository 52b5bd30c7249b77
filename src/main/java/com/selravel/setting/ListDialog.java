/*
 * Shows a titled list of strings in a dialog and reports the tapped row's position and text to an
 * optional listener, then dismisses itself after any tap. The inner adapter reads the dialog's
 * items array directly. Rows reuse recycled views through a holder stored as the view tag.
 */
package com.selravel.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import kjv.offline.holy.bible.king.james.R;

public class ListDialog extends Dialog {

    private final String title;
    private final String[] items;
    /**
     * May stay null, and taps then only dismiss the dialog; it is read at click time, so it can be
     * set before or after showing.
     */
    private OnItemClickListener listener;

    public ListDialog(Context context, String title, String[] items) {
        super(context, R.style.Theme_Transparent);
        this.title = title;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bible_list);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(title);
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(new ListAdapter2());
    }

    class ListAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the string; the text reaches callers through the
            // click listener instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is passed in; otherwise the holder
            // cached in the tag saves repeated view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_list, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = convertView.findViewById(R.id.tv_content);
                viewHolder.rootView = convertView.findViewById(R.id.root_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleView.setText(items[position]);

            // A new listener is attached on every bind so that a recycled row reports its current
            // position, not the one it was created for.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, items[position]);
                    }
                    dismiss();
                }
            });
            return convertView;
        }
    }

    private class ViewHolder {
        private TextView titleView;
        private View rootView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String content);
    }
}
