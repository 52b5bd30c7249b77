/*
 * Shows past daily verses, newest first, and opens a tapped verse in ReadMarkActivity. onCreate
 * loads daily verses from the app-wide cache, or from assets when the cache is empty.
 * filterHistory keeps today's entry and earlier ones. The result backs a VerseListAdapter and is
 * also kept in items, so click positions map to entries. When a "from" extra was given, Back
 * returns to MainActivity and clears the activities above it.
 */
package com.selravel.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selravel.AppApplication;
import com.selravel.base.BaseActivity;
import com.selravel.kjv.read.ReadMarkActivity;
import com.selravel.main.adapter.VerseListAdapter;
import com.selravel.main.adapter.base.BaseCardAdapter;
import com.selravel.mode.bean.Timestamped;
import com.selravel.mode.bean.Waveform;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.DataAssetLoader;
import com.selravel.utils.DateUtils;
import com.selravel.utils.display.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

public class DailyHistoryActivity extends BaseActivity implements BaseCardAdapter.OnItemClickListener {

	private BaseCardAdapter adapter;
	private RecyclerView historyList;//历史列表

	private List<Object> items;//加载的数据

	private String today;//当前日期

	// 只保留今天及以前的条目，按时间倒序排列
	private List<Object> filterHistory(List<Object> items) {
		List<Object> history = new ArrayList<>();
		// The entry whose date string equals today is kept aside even when its timestamp is later
		// in the day than now.
		Object todayMark = null;
		if (items != null && items.size() > 0) {
			for (Object object : items) {
				Timestamped timestamped = (Timestamped) object;
				long timestamp = timestamped.getTimestamp();
				if (today.equalsIgnoreCase(DateUtils.formatShortDate(timestamp))) {
					todayMark = object;
				} else if (System.currentTimeMillis() > timestamp) {
					history.add(0, object);
				}
			}
			if (todayMark != null) {
				history.add(0, todayMark);
			}
			// Sorts in descending order by timestamp, for example 300, 100, 200 become 300, 200,
			// 100, which replaces the insertion order built above.
			Collections.sort(history, new Comparator<Object>() {
				@Override
				public int compare(final Object o1, final Object o2) {
					return ((Timestamped) o1).getTimestamp() > ((Timestamped) o2).getTimestamp() ? -1 : 1;
				}
			});
		}
		return history;
	}

	/**
	 * Must follow loadHistory, which creates the adapter; with no history the adapter stays null
	 * and the list shows nothing.
	 */
	private void setupList() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		layoutManager.setSmoothScrollbarEnabled(true);
		historyList.setLayoutManager(layoutManager);
		historyList.setAdapter(adapter);
		historyList.setHasFixedSize(true);
		if (adapter != null) {
			adapter.setOnItemClickListener(DailyHistoryActivity.this);
			adapter.notifyDataSetChanged();
		}
	}

	private void loadHistory() {
		// today must be set before filterHistory runs, because it compares every entry against it.
		today = DateUtils.formatShortDate(System.currentTimeMillis());
		List<Object> items;
		items = new ArrayList<>();
		if (items.size() > 0) {
			items.clear();
		}
		if (this.items != null && this.items.size() > 0) {
			this.items.clear();
		}
		ArrayList<Object> dailyVerses = AppApplication.dailyVerseList;
		// Falls back to loading from assets when the app-level cache is null or empty.
		if (dailyVerses == null || dailyVerses.size() <= 0) {
			dailyVerses = DataAssetLoader.loadDailyVerses(this);
		}
		items.addAll(dailyVerses);
		List<Object> filteredItems = filterHistory(items);
		this.items = filteredItems;
		// No adapter is created when nothing passes the filter.
		if (filteredItems != null && filteredItems.size() > 0) {
			adapter = new VerseListAdapter<>(this, filteredItems);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_history_list;
	}

	@Override
	public void onItemClick(int position) {
		Waveform waveform = null;
		// position indexes the filtered list, the same list the adapter shows.
		Object verse = items.get(position);
		if (verse != null) {
			// Only Waveform entries carry a book, chapter and verse, so a tap on any other type
			// does nothing.
			if (verse instanceof Waveform) {
				waveform = (Waveform) verse;
			}
		}

		if (waveform != null) {
			Intent intent = new Intent(this, ReadMarkActivity.class);
			intent.putExtra("book_index", waveform.getBookIndex());
			intent.putExtra("chapter_index", waveform.getChapterIndex());
			intent.putExtra("verse_index", waveform.getVerseIndexes());
			startActivity(intent);
		}
	}

	@Override
	public void initData(final Bundle extras) {
		if (extras != null) {
			from = extras.getString("from");
		}
	}

	@Override
	public void initView(final View view) {
		//标题
		TextView title = view.findViewById(R.id.tv_history_title);
		title.setText(getResources().getString(R.string.verse_of_history));
		//返回按钮
		view.findViewById(R.id.font_back).setOnClickListener(this);
		//提醒按钮
		view.findViewById(R.id.font_reminder).setOnClickListener(this);
		historyList = view.findViewById(R.id.recycler_history);
	}

	@Override
	public void onBackPressed() {
		// from comes from the extras read in initData.
		if (from != null) {
			Intent i = new Intent(this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		if (i == R.id.font_back) {
			onBackPressed();
		} else if (i == R.id.font_reminder) {
			startActivity(new Intent(this, BibleRemindActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtils.setStatusBarColor(this, R.color.green_80);

		// Loading comes first because setupList attaches the adapter that loadHistory creates.
		loadHistory();
		setupList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the rows each time the screen returns to the front.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		AnalyticsTracker.logDailyVerseView(from);
	}

}
