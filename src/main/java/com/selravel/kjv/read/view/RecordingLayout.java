/*
 * Action panel for a set of selected verses, offering highlight, bookmark, note and copy, plus a
 * row of highlight colors. setRecords stores the verses and works out whether they are consecutive
 * and share one highlight color. That result turns the bookmark and note actions on or off and
 * sets their text color. Clicks and color choices go to a RecordListener, and each action except
 * closing the color row is logged by name. The panel starts hidden; show and hide switch its
 * visibility.
 */
package com.selravel.kjv.read.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selravel.kjv.bean.SelectableItem;
import com.selravel.kjv.bean.VerseInfo;
import com.selravel.kjv.read.color.ColorAdapter;
import com.selravel.kjv.read.color.ColorAdapter.OnColorSelectedListener;
import com.selravel.kjv.read.settings.HighlightColors;
import com.selravel.kjv.read.settings.MarkDbUtils.ChapterMark;
import com.selravel.kjv.read.settings.ReadModeSettings;
import com.selravel.utils.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kjv.offline.holy.bible.king.james.R;

/**
 * The panel listens to its own action rows and to the color adapter, so every user action passes
 * through onClick or onColorSelected first.
 */
public class RecordingLayout extends LinearLayout implements View.OnClickListener, OnColorSelectedListener {

	private View colorLayout;
	private View bookmarkLayout;
	private ColorAdapter colorAdapter;
	private List<VerseInfo> records;
	private RecordListener recordListener;

	private ImageView highlightIcon;
	private TextView  highlightText;
	private TextView  noteText;
	private View      noteLayout;
	private View      editLayout;
	private TextView  bookmarkText;
	private TextView  copyText;
	private ImageView bookmarkIcon;
	private ImageView copyIcon;
	private ImageView noteIcon ;

	/**
	 * Result of the last setRecords call; onClick reads its shared color to preselect a color.
	 */
	private ChapterMark selectionState;

	private ImageView closeIcon;

	private RecyclerView colorList;

	public RecordingLayout(Context context) {
		this(context, null);
	}

	public RecordingLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecordingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
		// Starts hidden until show is called.
		setVisibility(View.GONE);
	}

	/**
	 * check the current status of this layout by current selected verses.
	 */
	private ChapterMark computeSelectionState(List<VerseInfo> verses) {
		// Continuity is judged in list order: only a forward jump of more than one index breaks
		// it. For example, 3, 4, 6 is not continuous, while a repeated or falling index still is,
		// and once broken it stays broken. The color is kept while every verse so far is
		// highlighted in the same color, and becomes -1 after the first unhighlighted or different
		// one. An empty list counts as continuous with color -1.
		ChapterMark mark = new ChapterMark();
		boolean isContinuity = true;
		int prevVerse = -1;
		int curVerse;
		int color = -1;
		boolean isFirstCompare = true;
		for (int i = 0; i < verses.size(); i++) {
			VerseInfo info = verses.get(i);
			curVerse = verses.get(i).getVerse().getIndex();
			if (isContinuity) {
				// prevVerse only moves forward while the run is unbroken, and later verses are not
				// compared once a gap is found.
				if (-1 != prevVerse && (curVerse - prevVerse > 1)) {
					isContinuity = false;
				} else {
					prevVerse = curVerse;
				}
			}

			if (isFirstCompare) {
				if (info.isHighlighted()) {
					int tmpColor = info.getHighlight().getColor();
					if (color == -1) {
						color = tmpColor;
					} else {
						if (color != tmpColor) {
							color = -1;
							isFirstCompare = false;
						}
					}
				} else {
					color = -1;
					isFirstCompare = false;
				}
			}
		}

		mark.setContinuous(isContinuity);
		// The common highlight color, or -1 when the verses differ or one is not highlighted.
		mark.setColor(color);

		return mark;
	}

	private void initViews() {
		// Inflates the panel's layout into this view, so all the lookups below search its own
		// children.
		inflate(getContext(), R.layout.view_record_setting, this);

		findViewById(R.id.layout_highlight).setOnClickListener(RecordingLayout.this);
		findViewById(R.id.layout_copy).setOnClickListener(this);
		closeIcon = findViewById(R.id.iv_close);
		colorList = findViewById(R.id.rv_color);
		editLayout = findViewById(R.id.layout_edit);
		bookmarkText = findViewById(R.id.tv_bookmark);
		noteText = findViewById(R.id.tv_note);
		highlightText = findViewById(R.id.tv_highlight);
		copyText = findViewById(R.id.tv_copy);

		bookmarkIcon = findViewById(R.id.iv_bookmark);
		highlightIcon = findViewById(R.id.iv_highlight);
		noteIcon = findViewById(R.id.iv_note);
		copyIcon = findViewById(R.id.iv_copy);

		bookmarkLayout = findViewById(R.id.layout_bookmark);
		noteLayout = findViewById(R.id.layout_note);

		bookmarkLayout.setOnClickListener(this);
		noteLayout.setOnClickListener(this);
		closeIcon.setOnClickListener(this);
		// The labels and icons are made unclickable so taps go to the enclosing row, which has the
		// listener.
		bookmarkText.setClickable(false);
		noteText.setClickable(false);
		highlightText.setClickable(false);
		copyText.setClickable(false);
		bookmarkIcon.setClickable(false);
		highlightIcon.setClickable(false);
		noteIcon.setClickable(false);
		copyIcon.setClickable(false);

		colorLayout = findViewById(R.id.layout_color);

		// Bookmark stays disabled until setRecords finds a continuous selection; applyTheme reads
		// this through hasOnClickListeners to choose a dimmed or normal text color.
		bookmarkLayout.setOnClickListener(null);

		// One unselected item per key of the highlight color map, in the map's key order, with the
		// key stored as the item's index.
		Set<Integer> colors = HighlightColors.colorMap.keySet();
		List<SelectableItem> models  = new ArrayList<>();
		for(Integer color : colors) {
			SelectableItem item = new SelectableItem();
			item.setSelected(false);
			item.setIndex(color);
			models.add(item);
		}

		colorAdapter = new ColorAdapter(getContext(), models);
		colorAdapter.setOnColorSelectedListener(this);
		// Lays the colors out in one horizontal row.
		LinearLayoutManager manager = new LinearLayoutManager(getContext());
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		colorList.setLayoutManager(manager);
		colorList.setAdapter(colorAdapter);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void applyTheme(int theme) {
		// Theme 0 loads the resources named for night and theme 1 those for day; any other value
		// leaves colors and icons unchanged.
		if (theme == 0) {
			colorList.setBackground(getContext().getResources().getDrawable(R.drawable.background_night_4));
			editLayout.setBackground(getContext().getResources().getDrawable(R.drawable.shadow_card_night));
			// Whether bookmark has a click listener tells whether it is enabled, so its text and
			// the note text get the normal or the dimmed color.
			if (bookmarkLayout.hasOnClickListeners()) {
				bookmarkText.setTextColor(getContext().getResources().getColor(R.color.text_normal_bright_color));
				noteText.setTextColor(getContext().getResources().getColor(R.color.text_normal_bright_color));
			} else {
				bookmarkText.setTextColor(getContext().getResources().getColor(R.color.text_bible_night));
				noteText.setTextColor(getContext().getResources().getColor(R.color.text_bible_night));
			}
			highlightText.setTextColor(getContext().getResources().getColor(R.color.text_normal_bright_color));
			copyText.setTextColor(getContext().getResources().getColor(R.color.text_normal_bright_color));
			bookmarkIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_bookmark_night));
			highlightIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_hightlight_night));
			noteIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_note_nigth));
			copyIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_copy_night));
			closeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_close_hightlight_night));
		} else if (theme == 1) {
			colorList.setBackground(getContext().getResources().getDrawable(R.drawable.background_day_4));
			editLayout.setBackground(getContext().getResources().getDrawable(R.drawable.shadow_card));
			if (bookmarkLayout.hasOnClickListeners()) {
				bookmarkText.setTextColor(getContext().getResources().getColor(R.color.text_normal_color));
				noteText.setTextColor(getContext().getResources().getColor(R.color.text_normal_color));
			} else {
				bookmarkText.setTextColor(getContext().getResources().getColor(R.color.text_light_color));
				noteText.setTextColor(getContext().getResources().getColor(R.color.text_light_color));
			}
			highlightText.setTextColor(getContext().getResources().getColor(R.color.text_normal_color));
			copyText.setTextColor(getContext().getResources().getColor(R.color.text_normal_color));
			bookmarkIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_bookmark_day));
			highlightIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_hightlight_day));
			noteIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_note_day));
			copyIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_copy_day));
			closeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_close_highlight));
		}

		// Refreshes the color items only while the color row is showing, so they pick up the new
		// theme.
		if (colorLayout.getVisibility() == View.VISIBLE) {
			colorAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onColorSelected(int color, List<VerseInfo> verses) {
		if (null != recordListener) {
			recordListener.onColorSelected(color, verses);
		}
	}

	public void setRecords(List<VerseInfo> records) {
		this.records = records;

		// The selection must be computed before the branches below, which enable bookmark and note
		// only for a continuous run of verses.
		selectionState = computeSelectionState(records);
		if (selectionState.isContinuous()) {
			bookmarkLayout.setOnClickListener(this);
			noteLayout.setOnClickListener(this);
			// Read modes 0 and 1 choose the text color for the enabled state; other modes leave
			// the text color as it was.
			int readMode = ReadModeSettings.getReadMode();
			switch (readMode) {
				case 0:
					noteText.setTextColor(getResources().getColor(R.color.text_normal_bright_color));
					bookmarkText.setTextColor(getResources().getColor(R.color.text_normal_bright_color));
					break;
				case 1:
					noteText.setTextColor(getResources().getColor(R.color.text_normal_color));
					bookmarkText.setTextColor(getResources().getColor(R.color.text_normal_color));
					break;
				default:
					break;
			}
		} else {
			noteLayout.setOnClickListener(null);
			bookmarkLayout.setOnClickListener(null);
			// The disabled rows get the dimmed color that matches the read mode.
			int readMode = ReadModeSettings.getReadMode();
			switch (readMode) {
				case 0:
					noteText.setTextColor(getResources().getColor(R.color.text_bible_night));
					bookmarkText.setTextColor(getResources().getColor(R.color.text_bible_night));
					break;
				case 1:
					noteText.setTextColor(getResources().getColor(R.color.text_light_color));
					bookmarkText.setTextColor(getResources().getColor(R.color.text_light_color));
					break;
				default:
					break;
			}
		}
	}

	public boolean isShowing() {
		return (getVisibility() == View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void hideColorPanel() {
		if (null != colorLayout) {
			colorLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		String data;
		// Bookmark and note only reach here while setRecords has enabled them; highlight and copy
		// are always clickable.
		switch (v.getId()) {
			case R.id.layout_bookmark:
				if (null != recordListener) {
					recordListener.onBookmark(records);
				}
				data = "BookMark";
				break;
			case R.id.layout_highlight:
				// Shows the color row, and preselects the selection's shared color only when a
				// record listener is set.
				colorLayout.setVisibility(View.VISIBLE);
				if (null != recordListener) {
					colorAdapter.updateSelection(records, selectionState.getColor());
				}
				data = "Highlight";
				break;
			case R.id.layout_note:// pop up a note.
				if (null != recordListener) {
					recordListener.onNote(records);
				}
				data = "Note";
				break;
			case R.id.layout_copy:
				if (null != recordListener) {
					recordListener.onCopy(records);
				}
				data = "Copy";
				break;
			// Closing the color row and unknown ids return early, so they are not logged.
			case R.id.iv_close:
				colorLayout.setVisibility(View.GONE);
				return;
			default:
				return;
		}

		// Logs the name of the chosen action, whether or not a listener handled it.
		AnalyticsTracker.logEditAction(data);
	}

	public void setRecordListerer(RecordListener recordListener) {
		this.recordListener = recordListener;
	}


	/**
	 * Receives every panel action together with the verse list last given to setRecords.
	 */
	public interface RecordListener {
		public void onColorSelected(int index, List<VerseInfo> verses);
		
		public void onBookmark(List<VerseInfo> verses);
		
		public void onNote(List<VerseInfo> verses);
		
		public void onCopy(List<VerseInfo> verses);
	}
}
