/*
 * Feeds a RecyclerView a list of verses framed by one empty header row and one footer row. Text
 * style values are read from ReadSettings once, when the adapter is built, and applied to every
 * verse row as it is bound. getItemCount, getItemViewType and onBindViewHolder share one position
 * scheme: row 0 is the header, rows 1 to n map to verses 0 to n-1, and row n+1 is the footer. A
 * verse flagged for highlight fades its highlight colour out once, and its flags are cleared so
 * later rebinds do not replay the fade.
 */
package com.selravel.kjv.read.listen;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.selravel.kjv.bean.VerseInfo;
import com.selravel.kjv.read.settings.HighlightColors;
import com.selravel.kjv.read.settings.ReadSettings;
import com.selravel.utils.display.DisplayUtils;

import kjv.offline.holy.bible.king.james.R;

public class VerseAdapter extends RecyclerView.Adapter {


    private final Context context;
    /**
     * Kept by reference, so setVerses refills the same list object the caller passed to the
     * constructor.
     */
    private final List<VerseInfo> verses;
    private float textSize;
    private float lineSpacingMultiplier;
    private Typeface typeface;
    private int typefaceStyle;
    private int normalTextColor;
    private float orderTextSize;
    private int orderTextColor;
    private float baseLineHeight;
    public VerseAdapter(Context context, List<VerseInfo> verses) {
        this.context = context;
        this.verses = verses;
        initStyles();
    }

    /**
     * Fills a verse row from verses.get(position), where position is already the verse index with
     * the header removed. Styles are reapplied on every bind because holders are recycled between
     * rows.
     */
    private void bindVerse(VerseHolder holder, int position) {
        VerseInfo verse = verses.get(position);

        holder.order.setTextSize(orderTextSize);
        holder.order.setTypeface(typeface, typefaceStyle);
        holder.order.setTextColor(orderTextColor);

        holder.content.setTextSize(textSize);
        holder.content.setTypeface(typeface, typefaceStyle);
        holder.content.setLineSpacing(0, lineSpacingMultiplier);
        holder.content.setTextColor(normalTextColor);

        // Top padding is the line height (font spacing times the multiplier) less the text size in
        // pixels plus any extra spacing, so the gap above a verse grows with the spacing setting;
        // e.g. 40 px font spacing, multiplier 1.5 and 32 px text give 60 - 32 = 28 px.
        Paint paint = holder.content.getPaint();
        float fontSpacing = paint.getFontSpacing();
        int paddingTop = (int) (fontSpacing * lineSpacingMultiplier - DisplayUtils.spToPx(textSize) + holder.content.getLineSpacingExtra());
        holder.itemView.setPadding(0, paddingTop, 0,0);

        holder.order.setText(verse.getVerse().getNumber());
        // The two leading spaces indent the start of the verse text.
        holder.content.setText(String.format("  %s", verse.getVerse().getText()));

        // Collection and note markers are hidden on every bind, so a recycled row never shows
        // markers from a previous verse.
        holder.collectionIcon.setVisibility(View.GONE);
        holder.collectionText.setVisibility(View.GONE);
        holder.noteIcon.setVisibility(View.GONE);
        holder.noteText.setVisibility(View.GONE);

        // The flags are cleared before animating so the fade plays a single time; a later rebind
        // of this row sees highlightVisible as false.
        if (verse.isHighlightVisible()) {
            verse.setHighlightVisible(false);
            verse.setHighlighted(false);
            // Without a stored highlight the default highlight colour is used; otherwise the
            // highlight's colour key is mapped to a colour resource id through
            // HighlightColors.colorMap.
            int highLightId = R.color.highlight_default;
            if (verse.getHighlight() != null) {
                highLightId = HighlightColors.colorMap.get(verse.getHighlight().getColor());
            }
            // The end value has an alpha of 0, so ArgbEvaluator fades the highlight to
            // transparent; the fade waits 500 ms and then runs for 1000 ms.
            ValueAnimator anim = ObjectAnimator.ofInt(holder.layout, "backgroundColor", context.getResources().getColor(highLightId), 0x004CAF50);
            anim.setEvaluator(new ArgbEvaluator());
            anim.setStartDelay(500);
            anim.setDuration(1000);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the fade ends, the animated colour is replaced by no background at all.
                    holder.layout.setBackground(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        }
        // Runs on every bind, highlighted or not, so a recycled row drops any colour left from an
        // earlier row; the animator only begins setting colours after its start delay.
        holder.layout.setBackground(null);
    }

    /**
     * Called only from the constructor, so ReadSettings changes made later do not reach this
     * adapter. The verse number uses the text size divided by 1.4; e.g. 14 becomes 10.
     */
    private void initStyles() {
        normalTextColor = context.getResources().getColor(R.color.text_normal_color);
        orderTextColor = context.getResources().getColor(R.color.green);
        textSize = ReadSettings.getTextSize();
        typefaceStyle = ReadSettings.getTextStyle();
        lineSpacingMultiplier = ReadSettings.getTextSpace();
        typeface = ReadSettings.loadTypeface(context, ReadSettings.getTypeFace());
        orderTextSize = textSize / 1.4f;
        baseLineHeight = textSize / 14 * 24;

    }


    private int getFooterCount() {
        return 1;
    }

    @Override
    public int getItemCount() {
        // One header and one footer wrap the verses: 3 verses give 5 rows with the footer at
        // position 4, and an empty list still gives 2 rows.
        return verses.size() + getFooterCount() + getHeaderCount();
    }

    /**
     * Holds one verse row's views; the header row uses the same holder type but is never bound.
     */
    class VerseHolder extends RecyclerView.ViewHolder {
        TextView order;
        TextView content;
        ImageView collectionIcon;
        TextView collectionText;
        ImageView noteIcon;
        TextView noteText;
        View layout;

        VerseHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.tv_content);
            order = itemView.findViewById(R.id.tv_order);
            layout = itemView.findViewById(R.id.layout_tv);
            collectionIcon = itemView.findViewById(R.id.iv_collection);
            collectionText = itemView.findViewById(R.id.tv_collection);
            noteIcon = itemView.findViewById(R.id.iv_note);
            noteText = itemView.findViewById(R.id.tv_note);
        }

    }

    class FooterHolder extends RecyclerView.ViewHolder {
        AppCompatButton markButton;
        FrameLayout contentFrame;

        FooterHolder(View itemView) {
            super(itemView);
            markButton = itemView.findViewById(R.id.bt_mark);
            contentFrame = itemView.findViewById(R.id.fm_content);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the header, type 2 the footer, and verse rows keep the base adapter's type.
        // With 3 verses, position 0 is type 1, positions 1 to 3 the base type, and position 4 (3 +
        // 1) type 2.
        int headerCount = getHeaderCount();
        if (position < headerCount) {
            return 1;
        } else if (position >= verses.size() + headerCount) {
            return 2;
        }
        return super.getItemViewType(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the footer has its own layout; header and verse rows both inflate the verse layout,
        // so the header can only be told apart by its position when binding.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_verse_footer, parent, false);
            return new FooterHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listen_item_verse, parent, false);
        return new VerseHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VerseHolder) {

            // The header row stays empty; verse rows are offset by the header.
            if (position >= getHeaderCount()) {
                bindVerse((VerseHolder) holder, position - getHeaderCount());
            }
        }else if (holder instanceof FooterHolder) {
            FooterHolder footHolder = (FooterHolder) holder;
            AppCompatButton markButton = footHolder.markButton;
            FrameLayout fmContent = footHolder.contentFrame;
            // The content frame takes full width and a fixed height of 20 pixels with no margins,
            // and the mark button is made INVISIBLE so it keeps its space without being shown.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 20);
            layoutParams.setMargins(0, 0, 0, 0);
            fmContent.setLayoutParams(layoutParams);
            markButton.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * A null list is ignored and leaves the current rows; otherwise the contents are replaced in
     * place and the whole list is redrawn.
     */
    public void setVerses(List<VerseInfo> newVerses) {
        if (null != newVerses) {
            verses.clear();
            verses.addAll(newVerses);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so a row's id changes whenever rows shift.
        return position;
    }
    /**
     * The position offsets in getItemViewType and onBindViewHolder are computed from this value.
     */
    public int getHeaderCount() {
        return 1;
    }
}
