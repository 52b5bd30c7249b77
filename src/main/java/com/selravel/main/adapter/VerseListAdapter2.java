/*
 * Renders one chapter as a RecyclerView list with a title header, one row per verse and a footer
 * holding a mark button. Reading preferences are copied into fields by loadSettings at
 * construction and again by refresh, and every bind applies those fields to the text views. Each
 * verse row reflects flags on its VerseInfo: highlight color, selection, bookmark and note icons,
 * and a one-time highlight flash. Taps change the selection state of the VerseInfo in place and
 * are reported through VerseActionListener, which also receives icon taps and the footer button
 * press.
 */
package com.selravel.main.adapter;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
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
import com.selravel.kjv.read.settings.ReadModeSettings;
import com.selravel.kjv.read.settings.ReadSettings;
import com.selravel.utils.display.DisplayUtils;

import java.util.List;

import kjv.offline.holy.bible.king.james.R;

public class VerseListAdapter2 extends RecyclerView.Adapter {

    private final Context context;
    private final String title;
    private final List<VerseInfo> verses;
    /**
     * Starts from the constructor argument and is set true once the footer button is pressed, so
     * later binds of the footer draw the disabled button.
     */
    private boolean chapterMarked;
    private VerseActionListener listener;

    /**
     * Derived from the user text size in loadSettings; the verse number and header sizes scale
     * with it.
     */
    private float textSize, orderTextSize, headerTextSize;
    private Typeface typeface;
    private int titleColor;
    private int textColor;
    private int typefaceStyle;
    private float lineSpacingMultiplier;
    private int themeMode;
    /**
     * Bottom margin given to the footer's content frame on every footer bind.
     */
    private int footerMargin;
    /**
     * Set by hideMarkButton; when true the footer button is disabled and invisible whatever
     * chapterMarked holds.
     */
    private boolean markButtonHidden = false;

    public VerseListAdapter2(Context context, String title, boolean chapterMarked, List<VerseInfo> verses) {
        this.context = context;
        this.title = title;
        this.chapterMarked = chapterMarked;
        // The list is kept by reference, and the click handler changes each VerseInfo's selected
        // state directly.
        this.verses = verses;
        loadSettings();
    }

    private void loadSettings() {
        themeMode = ReadModeSettings.getReadMode();
        // themeMode 0 picks the night text color and bright title color, 1 picks the normal pair;
        // any other value leaves both colors as they were.
        if (themeMode == 0) {
            textColor = context.getResources().getColor(R.color.text_bible_night);
            titleColor = context.getResources().getColor(R.color.text_brown_bright);
        } else if (themeMode == 1) {
            textColor = context.getResources().getColor(R.color.text_normal_color);
            titleColor = context.getResources().getColor(R.color.text_brown);
        }
        textSize = ReadSettings.getTextSize();
        typefaceStyle = ReadSettings.getTextStyle();
        lineSpacingMultiplier = ReadSettings.getTextSpace();
        typeface = ReadSettings.loadTypeface(context, ReadSettings.getTypeFace());

        // Worked example: with textSize 14, verse numbers get 14 / 1.4 = 10 and the header 14 / 14
        // * 24 = 24; with 21 they become 15 and 36.
        orderTextSize = textSize / 1.4f;
        headerTextSize = textSize / 14.0f * 24.0f;
    }

    /**
     * Views for one verse row: the number, the text, the layout whose background shows selection,
     * and the bookmark and note icons with their counts.
     */
    class VerseViewHolder extends RecyclerView.ViewHolder {
        TextView content, order;
        View layout;
        ImageView collectionIcon;
        TextView collectionCount;
        ImageView noteIcon;
        TextView noteCount;

        VerseViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.tv_content);
            order = itemView.findViewById(R.id.tv_order);
            layout = itemView.findViewById(R.id.layout_tv);
            collectionIcon = itemView.findViewById(R.id.iv_collection);
            collectionCount = itemView.findViewById(R.id.tv_collection);
            noteIcon = itemView.findViewById(R.id.iv_note);
            noteCount = itemView.findViewById(R.id.tv_note);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        AppCompatButton markButton;
        FrameLayout contentFrame;

        FooterViewHolder(View itemView) {
            super(itemView);
            markButton = itemView.findViewById(R.id.bt_mark);
            contentFrame = itemView.findViewById(R.id.fm_content);
        }
    }

    /**
     * Callbacks to the host: the footer press, a verse selection change together with whether no
     * verse stays selected, and bookmark or note icon taps with the verse index.
     */
    public interface VerseActionListener {
        void onFooterButtonClick();

        void onVerseToggled(int position, boolean noneSelected);

        void onCollectionClicked(int position, int verseIndex);

        void onNoteClicked(int position, int verseIndex);
    }

    @Override
    public int getItemCount() {
        // One header and one footer surround the verses, so 3 verses give 5 items.
        return verses.size() + getFooterCount() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 verses, position 0 is the header (type 1), position 4 is the footer (type 2), and
        // positions 1 to 3 fall through to the default verse type.
        if (position < getHeaderCount())
            return 1;
        else if (position >= verses.size() + getHeaderCount())
            return 2;
        else
            return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position itself, so the header always has id 0.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1)
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_verse_header, parent, false));
        if (viewType == 2)
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_verse_footer, parent, false));
        // Any type other than 1 or 2 is treated as a verse row.
        return new VerseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_verse, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof VerseViewHolder) {
            // Subtracts the header so bindVerse works with indexes into verses: adapter position 1
            // becomes verse index 0.
            bindVerse((VerseViewHolder) viewHolder, position - getHeaderCount());
        } else if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.titleView.setText(title);
            headerViewHolder.titleView.setTextColor(titleColor);
            headerViewHolder.titleView.setTextSize(headerTextSize);
            headerViewHolder.titleView.setTypeface(typeface, typefaceStyle);
        } else if (viewHolder instanceof FooterViewHolder) {
            final FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
            AppCompatButton markButton = footerViewHolder.markButton;
            FrameLayout contentFrame = footerViewHolder.contentFrame;
            // New layout params are set on each bind so the bottom margin follows the current
            // footerMargin.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, footerMargin);
            contentFrame.setLayoutParams(params);
            // Three states in priority order: hidden, already marked (disabled, light style, no
            // listener), or active with a click listener.
            if (markButtonHidden) {
                markButton.setEnabled(false);
                markButton.setVisibility(View.INVISIBLE);
            } else if (chapterMarked) {
                markButton.setEnabled(false);
                markButton.setOnClickListener(null);
                markButton.setTextColor(context.getResources().getColor(R.color.text_disable_color));
                markButton.setBackgroundResource(R.drawable.rectangle_green_light_r20);
            } else {
                markButton.setEnabled(true);
                markButton.setTextColor(context.getResources().getColor(R.color.text_normal_bright_color));
                markButton.setBackgroundResource(R.drawable.rectangle_green_r20);
                markButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is disabled and its listener removed at once, so a second tap
                        // cannot mark the chapter twice. chapterMarked is set so that a rebind shows
                        // the disabled state.
                        v.setEnabled(false);
                        v.setOnClickListener(null);

                        markButton.setTextColor(context.getResources().getColor(R.color.text_disable_color));
                        markButton.setBackgroundResource(R.drawable.rectangle_green_light_r20);
                        chapterMarked = true;
                        listener.onFooterButtonClick();
                    }
                });
            }
        }
    }

    private void bindVerse(VerseViewHolder verseViewHolder, final int position) {
        final VerseInfo verse = verses.get(position);
        final VerseViewHolder holder = verseViewHolder;

        holder.order.setTextSize(orderTextSize);
        holder.order.setTypeface(typeface, typefaceStyle);
        holder.order.setTextColor(titleColor);

        holder.content.setTextSize(textSize);
        holder.content.setTypeface(typeface, typefaceStyle);
        holder.content.setLineSpacing(0, lineSpacingMultiplier);
        holder.content.setTextColor(textColor);

        // Top padding is the space one line takes beyond the text size itself. Example: font
        // spacing of 40 px times a multiplier of 1.5 gives 60, minus 32 px for the text size, plus
        // 0 extra, leaves 28 px of padding.
        int gap = (int) (holder.content.getPaint().getFontSpacing() * lineSpacingMultiplier - DisplayUtils.spToPx(textSize) + holder.content.getLineSpacingExtra());
        holder.itemView.setPadding(0, gap, 0, 0);

        holder.order.setText(verse.getVerse().getNumber());

        if (verse.isHighlighted()) {
            int colorId;
            colorId = HighlightColors.colorMap.get(verse.getHighlight().getColor());
            // Two leading spaces separate the text from the verse number; the span starts at index
            // 2 so those spaces stay uncolored.
            SpannableString text = new SpannableString(String.format("  %s", verse.getVerse().getText()));
            BackgroundColorSpan span = new BackgroundColorSpan(context.getResources().getColor(colorId));
            text.setSpan(span, 2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.content.setText(text);
        } else {
            holder.content.setText(String.format("  %s", verse.getVerse().getText()));
        }

        // Both arguments of the callback carry the same verse index, the one captured when the row
        // was bound.
        holder.collectionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCollectionClicked(position, position);
                }
            }
        });
        holder.noteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNoteClicked(position, position);
                }
            }
        });

        // The collection icon follows isBookmarkVisible, and the note icon below follows
        // isNoteVisible. A count appears only when there is more than one entry; a single
        // entry shows just the icon.
        if (verse.isBookmarkVisible()) {
            holder.collectionIcon.setVisibility(View.VISIBLE);
            if (verse.getBookmarks().size() > 1) {
                holder.collectionCount.setText(String.valueOf(verse.getBookmarks().size()));
                holder.collectionCount.setVisibility(View.VISIBLE);
            } else {
                holder.collectionCount.setVisibility(View.GONE);
            }
        } else {
            holder.collectionIcon.setVisibility(View.GONE);
            holder.collectionCount.setVisibility(View.GONE);
        }
        if (verse.isNoteVisible()) {
            holder.noteIcon.setVisibility(View.VISIBLE);
            if (verse.getNotes().size() > 1) {
                holder.noteCount.setText(String.valueOf(verse.getNotes().size()));
                holder.noteCount.setVisibility(View.VISIBLE);
            } else {
                holder.noteCount.setVisibility(View.GONE);
            }
        } else {
            holder.noteIcon.setVisibility(View.GONE);
            holder.noteCount.setVisibility(View.GONE);
        }

        // A selected verse keeps a solid background in its highlight color, or in the default
        // highlight color when it is not highlighted.
        if (verse.isSelected()) {
            int colorId;

            if (verse.isHighlighted()) {
                colorId = HighlightColors.colorMap.get(verse.getHighlight().getColor());
            } else {
                colorId = R.color.highlight_default;
            }
            holder.layout.setBackgroundColor(context.getResources().getColor(colorId));
        } else {
            holder.layout.setBackground(null);
        }
        // One-time flash: both flags are cleared before animating, so a later rebind of this row
        // does not play it again, and the verse ends up unselected.
        if (verse.isHighlightVisible()) {
            verse.setHighlightVisible(false);
            verse.setSelected(false);

            int colorId;

            if (verse.isHighlighted()) {
                colorId = HighlightColors.colorMap.get(verse.getHighlight().getColor());
            } else {
                colorId = R.color.highlight_default;
            }
            // fades to a fully transparent green (0x004CAF50)
            ValueAnimator bgcAnim = ObjectAnimator.ofInt(holder.layout, "backgroundColor", context.getResources().getColor(colorId), 5025616);
            // ArgbEvaluator interpolates each color channel on its own; plain int interpolation
            // would pass through unrelated colors.
            bgcAnim.setEvaluator(new ArgbEvaluator());
            // The start color is held for 500 ms and then fades over 1000 ms; when the fade ends
            // the background is removed rather than left at the final color.
            bgcAnim.setStartDelay(500);
            bgcAnim.setDuration(1000);
            bgcAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    holder.layout.setBackground(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            bgcAnim.start();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a verse toggles its selected state. finished is true only when this tap
                // cleared the verse and no verse in the list is still selected.
                verse.setSelected(!verse.isSelected());
                boolean finished = true;

                if (!verse.isSelected()) {
                    holder.layout.setBackground(null);
                    // Scans every verse; the first one still selected makes finished false.
                    for (VerseInfo verse : verses) {
                        if (verse.isSelected()) {
                            finished = false;
                            break;
                        }
                    }
                } else {
                    finished = false;
                    int colorId;
                    if (verse.isHighlighted()) {
                        colorId = HighlightColors.colorMap.get(verse.getHighlight().getColor());
                    } else {
                        colorId = R.color.highlight_default;
                    }
                    holder.layout.setBackgroundColor(context.getResources().getColor(colorId));
                }

                if (listener != null) {
                    // getAdapterPosition gives the row's current adapter position, header
                    // included, unlike the verse index passed to the icon callbacks.
                    listener.onVerseToggled(holder.getAdapterPosition(), finished);
                }
            }
        });
    }

    public void setListener(VerseActionListener listener) {
        this.listener = listener;
    }

    /**
     * Fixed at one; getItemCount, getItemViewType and the index offset in onBindViewHolder all
     * rely on it.
     */
    public int getHeaderCount() {
        return 1;
    }

    private int getFooterCount() {
        return 1;
    }

    /**
     * Rereads the reading preferences and rebinds every row, so new size, font, spacing and colors
     * take effect.
     */
    public void refresh() {
        loadSettings();
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag; the footer changes the next time it is bound, since no notify call is
     * made here.
     */
    public void hideMarkButton() {
        markButtonHidden = true;
    }
}
