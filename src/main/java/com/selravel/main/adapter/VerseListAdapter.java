/*
 * Binds a card list that mixes Waveform entries, shown as verse cards, with KeyValue entries,
 * typed as ad rows. items, context and listener come from BaseCardAdapter, which init sets up from
 * the constructor's arguments. Each verse card shows the title, the looked-up verse texts and a
 * header that reads as today's label or the entry's date. A tap reports the bound position to the
 * listener.
 */
package com.selravel.main.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selravel.main.adapter.base.BaseCardAdapter;
import com.selravel.manger.BibleManager;
import com.selravel.mode.bean.KeyValue;
import com.selravel.mode.bean.Waveform;
import com.selravel.utils.DateUtils;

import java.util.List;

import kjv.offline.holy.bible.king.james.R;

public class VerseListAdapter<T> extends BaseCardAdapter {

    @Override
    public int getItemViewType(int position) {
        // A Waveform maps to viewTypeVerse and a KeyValue to viewTypeAd. Any other item yields -1.
        Object item = items.get(position);
       if (item instanceof Waveform) {
            return viewTypeVerse;
        } else if (item instanceof KeyValue) {
            return viewTypeAd;
        }
        return -1;
    }


    public VerseListAdapter(Context context, List<T> data) {
        init(context, data);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Object item = items.get(position);
        // Only CardHolder rows are filled here, and they are treated as holding a Waveform.
        if (holder instanceof CardHolder) {
            CardHolder vh = (CardHolder) holder;
            vh.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });

            // Each entry from getVerseIndexes() is looked up with the waveform's book index and
            // chapter index as the other two keys, and the resulting verse texts are joined with
            // newlines. An empty verse index array leaves the text blank.
            Waveform waveform = (Waveform) item;
            StringBuilder desBuilder = new StringBuilder();
            int[] verseIndexes = waveform.getVerseIndexes();
            for (int i = 0; i < verseIndexes.length; i++) {
                if (i > 0)
                    desBuilder.append("\n");
                desBuilder.append(BibleManager.getInstance(context).getVerseDetail(waveform.getBookIndex(), waveform.getChapterIndex(), verseIndexes[i]).getText());
            }
           vh.versesText.setText(desBuilder);
            vh.titleText.setText(waveform.getTitle());
            //如果是今天就显示，今天，
            if (DateUtils.formatShortDate(System.currentTimeMillis()).equalsIgnoreCase(DateUtils.formatShortDate(waveform.getTimestamp()))) {
                vh.headerText.setText(this.context.getString(R.string.verse_of_today));
            } else {//如果不是就显示日期；
                vh.headerText.setText(DateUtils.formatMediumDate(waveform.getTimestamp()));
            }

        }
    }


}
