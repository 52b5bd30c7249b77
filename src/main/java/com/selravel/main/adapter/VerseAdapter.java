/*
 * Shows one passage as a list: a title header at position 0, one row per VerseInfo, then a single
 * footer. Rows are styled from ReadSettings values read once in the constructor. getItemCount and
 * getItemViewType both rely on header and footer counts of 1, and onBindViewHolder shifts
 * positions by the header count before bindVerse indexes the verse list. A verse row whose
 * highlight-visible flag is set clears that flag and starts a one-time background colour
 * animation.
 */
package com.selravel.main.adapter;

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

import com.selravel.kjv.bean.VerseInfo;
import com.selravel.kjv.read.settings.HighlightColors;
import com.selravel.kjv.read.settings.ReadSettings;
import com.selravel.utils.display.DisplayUtils;

import java.util.List;

import kjv.offline.holy.bible.king.james.R;

public class VerseAdapter extends RecyclerView.Adapter {

    private int textColor;
    private int brownColor;
    private final Context context;
    private final List<VerseInfo> verses;
    private String title;
    private float smallTextSize;
    private float textSize;
    private float headerTextSize;
    private int textStyle;
    private int footerMargin;
    private float lineSpacing;
    private Typeface typeface;

    public VerseAdapter(Context context, String title, List<VerseInfo> verses) {
        this.context = context;
        this.verses = verses;
        this.title = title;
        initStyle();
    }

    /**
     * position is already an index into verses. Every style property is set again on each bind
     * because the holder may have shown another row.
     */
    private void bindVerse(final VerseItemViewHolder holder, int position) {
        final VerseInfo info = verses.get(position);
        TextView orderTextView = holder.orderText;
        orderTextView.setTextSize(smallTextSize);
        orderTextView.setTypeface(typeface, textStyle);
        orderTextView.setTextColor(brownColor);
        TextView contentTextView = holder.contentText;
        contentTextView.setTextSize(textSize);
        contentTextView.setTypeface(typeface, textStyle);
        // Adds no fixed spacing and scales the line height by the ReadSettings text space factor.
        contentTextView.setLineSpacing(0F, lineSpacing);
        contentTextView.setTextColor(textColor);
        Paint p = holder.contentText.getPaint();
        // Top padding is the scaled line height, minus the text size in pixels, plus any extra
        // spacing. For example, font spacing 50 px, factor 1.2, a size that spToPx makes 54 px and
        // no extra give 60 - 54 + 0 = 6 px.
        int padding = (int) (p.getFontSpacing() * lineSpacing - DisplayUtils.spToPx(textSize) + holder.contentText.getLineSpacingExtra());
        holder.itemView.setPadding(0, padding, 0, 0);
        orderTextView.setText(info.getVerse().getNumber());
        contentTextView.setText(String.format("  %s", info.getVerse().getText()));
        // Collection and note markers are always hidden in this list.
        holder.collectionIcon.setVisibility(View.GONE);
        holder.collectionText.setVisibility(View.GONE);
        holder.noteIcon.setVisibility(View.GONE);
        holder.noteText.setVisibility(View.GONE);
        if (info.isHighlightVisible()) {
            // Clearing the flags first makes the animation run once; a later rebind of the same
            // VerseInfo skips this block.
            info.setHighlightVisible(false);
            info.setSelected(false);
            int bgColor = R.color.highlight_default;
            if (info.isHighlighted()) {
                // colorMap turns the highlight's colour key into a colour resource id, which
                // getColor below resolves; unhighlighted verses start from highlight_default.
                bgColor = HighlightColors.colorMap.get(info.getHighlight().getColor());
            }
            // Fade the verse background from its highlight colour
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(holder.contentLayout,
                    "backgroundColor", context.getResources().getColor(bgColor), 5025616);
            // ArgbEvaluator blends each colour channel; without it the int animator would step
            // through raw integer values and show unrelated colours.
            colorAnimation.setEvaluator(new ArgbEvaluator());
            // Waits 500 ms, then animates for 1000 ms; when it ends the background is removed.
            colorAnimation.setStartDelay(500);
            colorAnimation.setDuration(1000);
            colorAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    holder.contentLayout.setBackground(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            colorAnimation.start();
        }
        holder.contentLayout.setBackground(null);

    }

    private void initStyle() {
        // Read once at construction, so later ReadSettings changes only show in a new adapter.
        textColor = context.getResources().getColor(R.color.text_normal_color);
        brownColor = context.getResources().getColor(R.color.text_brown);
        textSize = ReadSettings.getTextSize();
        textStyle = ReadSettings.getTextStyle();
        lineSpacing = ReadSettings.getTextSpace();
        typeface = ReadSettings.loadTypeface(context, ReadSettings.getTypeFace());
        // Both sizes derive from textSize with float division: a text size of 14 gives 10 for
        // verse numbers and 24 for the header.
        smallTextSize = textSize / 1.4f;
        headerTextSize = textSize / 14 * 24;

    }

    private int getFooterCount() {
        return 1;
    }

    @Override
    public int getItemCount() {
        // One header and one footer surround the verses: 3 verses give 5 rows, and an empty list
        // still shows both header and footer.
        return verses.size() + getFooterCount() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The header is type 1 and the footer type 2, while verse rows take the default type 0
        // from RecyclerView.Adapter. With 3 verses, position 0 is the header, 1 to 3 are verses
        // and 4 is the footer.
        if (position < getHeaderCount()) {
            return 1;
        }
        if (position >= verses.size() + getHeaderCount()) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_verse_header, parent,
                    false);
            return new VerseHeaderViewHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_verse_footer, parent,
                    false);
            return new VerseFooterViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_verse, parent,
                    false);
            return new VerseItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VerseItemViewHolder) {
            // Subtracting the header count turns adapter position 1 into verse index 0.
            bindVerse((VerseItemViewHolder) holder, position - getHeaderCount());
        } else if (holder instanceof VerseHeaderViewHolder) {
            VerseHeaderViewHolder header = (VerseHeaderViewHolder) holder;
            header.titleText.setText(title);
            header.titleText.setTextColor(brownColor);
            header.titleText.setTextSize(headerTextSize);
            header.titleText.setTypeface(typeface, textStyle);
        } else if (holder instanceof VerseFooterViewHolder) {
            VerseFooterViewHolder footer = (VerseFooterViewHolder) holder;
            AppCompatButton markButton = footer.markButton;
            FrameLayout contentFrame = footer.contentFrame;
            // The footer frame fills the width, wraps its height and keeps footerMargin below it.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, footerMargin);
            contentFrame.setLayoutParams(params);
            // INVISIBLE hides the mark button but keeps its space in the layout.
            markButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow rows rather than verses.
        return position;
    }

    /**
     * Both counts are fixed at 1; getItemCount, getItemViewType and onBindViewHolder all depend on
     * them, so a change must hold across those methods.
     */
    public int getHeaderCount() {
        return 1;
    }

    /**
     * The collection and note views are found here only so bindVerse can hide them.
     */
    class VerseItemViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        TextView orderText;
        View contentLayout;

        ImageView collectionIcon;
        TextView collectionText;
        ImageView noteIcon;
        TextView noteText;

        VerseItemViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_content);
            orderText = itemView.findViewById(R.id.tv_order);
            contentLayout = itemView.findViewById(R.id.layout_tv);

            collectionIcon = itemView.findViewById(R.id.iv_collection);
            collectionText = itemView.findViewById(R.id.tv_collection);
            noteIcon = itemView.findViewById(R.id.iv_note);
            noteText = itemView.findViewById(R.id.tv_note);
        }
    }

    class VerseFooterViewHolder extends RecyclerView.ViewHolder {
        AppCompatButton markButton;
        FrameLayout contentFrame;

        VerseFooterViewHolder(View itemView) {
            super(itemView);
            markButton = itemView.findViewById(R.id.bt_mark);
            contentFrame = itemView.findViewById(R.id.fm_content);
        }
    }

    class VerseHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        VerseHeaderViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
        }
    }
}
