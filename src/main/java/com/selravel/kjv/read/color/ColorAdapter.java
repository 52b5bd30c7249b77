/*
 * Shows a row of highlight colour swatches and lets the user pick at most one of them for a set of
 * verses. Each row's colour comes from HighlightColors.colorMap, keyed by the item's index, and a
 * check icon marks the selected item. A tap changes the selection in the shared items list and
 * reports the chosen index, or -1 when the tapped colour is cleared, together with the verse list
 * last passed to updateSelection.
 */
package com.selravel.kjv.read.color;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selravel.kjv.bean.SelectableItem;
import com.selravel.kjv.bean.VerseInfo;
import com.selravel.kjv.read.settings.HighlightColors;
import com.selravel.kjv.read.settings.ReadModeSettings;
import com.selravel.view.RoundView;

import java.util.List;

import kjv.offline.holy.bible.king.james.R;

public class ColorAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Shared selection state: the click handler and updateSelection both rewrite the selected
     * flags in place, and each leaves at most one item selected.
     */
    private List<SelectableItem> items;
    private OnColorSelectedListener listener;
    /**
     * Handed back unchanged through the listener on each click; null until updateSelection runs.
     */
    private List<VerseInfo> selectedVerses;

    public ColorAdapter(Context context, List<SelectableItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createColorViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindColorViewHolder((ColorViewHolder) holder, position);
    }


    public void bindColorViewHolder(@NonNull ColorViewHolder holder, int position) {
        // The item's index must be a key of colorMap, otherwise the lookup yields null and
        // unboxing it into an int throws.
        final Integer index = items.get(holder.getAdapterPosition()).getIndex();
        int res = HighlightColors.colorMap.get(index);

        holder.colorView.setColor(context.getResources().getColor(res));
        // Mode 1 shows the day check icon and mode 0 the night one; any other value leaves
        // whatever icon the recycled view already held.
        int mode = ReadModeSettings.getReadMode();
        if (mode == 1) {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chose_day));
        } else if (mode == 0) {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chose_night));
        }
        holder.checkIcon.setVisibility(items.get(holder.getAdapterPosition()).isSelected() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts as the bound item's colour and becomes -1 only when the tapped item was
                // already selected. Example with five items and position 2 tapped: if it was
                // unselected, item 2 is set and the rest are cleared, and its index is reported;
                // if it was selected, it falls through to setSelected(false) like the others, so
                // all five end up cleared and -1 is reported.
                int colorIndex = index;
                for (int i = 0; i < items.size(); i++) {
                    if (i == holder.getAdapterPosition()) {
                        if (items.get(i).isSelected()) {
                            colorIndex = -1;
                        } else {
                            items.get(i).setSelected(true);
                            continue;
                        }
                    }
                    items.get(i).setSelected(false);
                }
                if (listener != null) {
                    listener.onColorSelected(colorIndex, selectedVerses);
                }
                // Every row is rebound because the row that was selected before has also changed.
                notifyDataSetChanged();
            }
        });
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {


        RoundView colorView;
        ImageView checkIcon;

        ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.iv_color);
            checkIcon = itemView.findViewById(R.id.iv_choose);
        }
    }

    /**
     * colorIndex is used as a list position (the colour keys equal the positions), and -1 selects
     * nothing; selection flags only change when selectedVerses is non-null, but the list is
     * stored either way and passed back on the next click.
     */
    public void updateSelection(List<VerseInfo> selectedVerses, int colorIndex) {
        this.selectedVerses = selectedVerses;
        if (selectedVerses != null) {
            for (SelectableItem item : items) {
                item.setSelected(false);
            }

            if (colorIndex != -1) {
                items.get(colorIndex).setSelected(true);
            }
        }
        notifyDataSetChanged();
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int colorIndex, List<VerseInfo> selectedVerses);
    }


    public ColorViewHolder createColorViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_read_color, parent, false);
        return new ColorViewHolder(itemView);
    }
}
