/*
 * Lists downloaded audio files in a RecyclerView, one row per SortableItem. Each row shows a Bible
 * reference, a duration and a size in MB, plus either a delete area or a selection mark. setData
 * copies and sorts the rows, then redraws them. onBindViewHolder fills each row and routes taps on
 * the mark or delete area to the one OnDownloadActionListener, as the bound position plus
 * ACTION_CHOOSE or ACTION_DELETE. While no listener is set, taps do nothing.
 */
package com.selravel.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selravel.manger.BibleManager;
import com.selravel.mode.bean.SortableItem;
import com.selravel.utils.LanguageHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

public class AudioDownedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Action codes passed as the second argument of onAction: 1 for a tap on the delete area, 2
     * for a tap on the selection mark.
     */
    public static int ACTION_DELETE = 1;
    public static int ACTION_CHOOSE = 2;

    public interface OnDownloadActionListener {
        void onAction(int position, int action);
    }

    /**
     * The adapter's own row list, in sorted order. Both getItemCount and binding read it, and only
     * setData changes it.
     */
    private List<SortableItem> items = new ArrayList<>();
    private Context context;
    private OnDownloadActionListener listener;

    public AudioDownedAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params but
        // leaves adding it to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.audio_downed_item, viewGroup, false);
        return new AudioDownedHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AudioDownedHolder) {
            AudioDownedHolder avh = (AudioDownedHolder) holder;
            SortableItem item = items.get(position);
            // getRowMode() selects what shows: 0 shows the delete button only, 1 an unchecked mark,
            // 2 a checked mark; any other value leaves whatever visibility the recycled holder
            // already had.
            switch (item.getRowMode()) {
                case 0:
                    avh.markView.setVisibility(View.GONE);
                    avh.deleteLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    avh.markView.setVisibility(View.VISIBLE);
                    avh.deleteLayout.setVisibility(View.GONE);
                    avh.markView.setImageResource(R.drawable.ico_no_choose);
                    break;
                case 2:
                    avh.markView.setVisibility(View.VISIBLE);
                    avh.deleteLayout.setVisibility(View.GONE);
                    avh.markView.setImageResource(R.drawable.ico_choose);
                    break;
            }

            // getFileSize() is read as a byte count here: 3145728 / 1048576 gives 3.00M, and
            // 1572864 gives 1.50M after HALF_UP rounding to two places.
            BigDecimal sizeDecimal = new BigDecimal(//对象保留两位小数
                    item.getFileSize() / (1024 * 1024F));
            // format 返回的是字符串
            avh.sizeView.setText(String.format(LanguageHelper.getLocale(), "%.2fM", sizeDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
            // getAudioLength() is passed as a duration in seconds to formatDuration.
            avh.timeView.setText(formatDuration(item.getAudioLength()));
            // getChapterNumber() is shifted down by one before formatReference, so it is treated as
            // one-based here.
            avh.fileNameView.setText(BibleManager.getInstance(context.getApplicationContext()).formatReference(item.getBookIndex(), item.getChapterNumber() - 1));

            // Both click listeners are set anew on every bind, so a recycled holder reports the
            // position of its latest bind.
            avh.markView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAction(position, ACTION_CHOOSE);
                    }
                }
            });

            avh.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAction(position, ACTION_DELETE);
                    }
                }
            });


        }
    }

    public void setOnDownloadActionListener(OnDownloadActionListener listener) {
        this.listener = listener;
    }


    public class AudioDownedHolder extends RecyclerView.ViewHolder {

        FrameLayout deleteLayout;
        TextView fileNameView;
        ImageView markView;
        TextView timeView;
        TextView sizeView;


        public AudioDownedHolder(View view) {
            super(view);

            deleteLayout = view.findViewById(R.id.fm_delete);
            fileNameView = view.findViewById(R.id.tv_file_name);
            markView = view.findViewById(R.id.iv_mark);
            timeView = view.findViewById(R.id.tv_time_length);
            sizeView = view.findViewById(R.id.tv_file_size);
        }
    }

    /**
     * A null list is ignored and keeps the current rows, while an empty list clears them.
     * Otherwise the entries are copied into items and sorted there by SortableItem's natural
     * order, so the caller's list keeps its order.
     */
    public void setData(List<SortableItem> data) {
        if (data == null)
            return;
        if (data.size() == 0)
            items.clear();
        else {
            items.clear();
            items.addAll(data);
            Collections.sort(items);
        }

        // A full refresh, since the whole list may have changed and been reordered.
        notifyDataSetChanged();
    }

    /**
     * Turns seconds into mm:ss, padding minutes under 10 and seconds under 10 with a leading zero.
     * Minutes are not capped, so 3725 gives 62:05, 45 gives 00:45, and zero or negative gives
     * 00:00.
     */
    public String formatDuration(int duration) {
        StringBuffer sb = new StringBuffer();
        if (duration > 0) {
            if (duration >= 60) {
                // For example, 125 seconds gives 2 minutes and 5 seconds, so this branch writes
                // 02:05.
                if ((duration / 60) < 10) {
                    sb.append(0).append(duration / 60).append(":");
                    if ((duration % 60) < 10)
                        sb.append(0);
                    sb.append(duration % 60);
                } else {
                    sb.append(duration / 60).append(":");
                    if ((duration % 60) < 10)
                        sb.append(0);
                    sb.append(duration % 60);
                }
            } else {
                sb.append("00:");
                if (duration < 10)
                    sb.append(0);
                sb.append(duration);
            }
        } else {
            sb.append("00:00");
        }
        return sb.toString();
    }

}
