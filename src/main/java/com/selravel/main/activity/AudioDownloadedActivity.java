/*
 * Lists downloaded chapter audio files and lets the user delete one row at once, or several rows
 * chosen in an edit mode. File deletion and list rebuilding run as messages on a background
 * HandlerThread: what 1 deletes one file, 2 deletes the selection, and 3 rebuilds the list. Each
 * result is pushed back to the adapter with runOnUiThread. Chosen rows live in DownloadManager's
 * shared selectedList, which leaving edit mode, Cancel, Back and a finished batch delete all
 * clear. Row modes are 0 for normal, 1 for selectable and 2 for selected.
 */
package com.selravel.main.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selravel.AppApplication;
import com.selravel.base.BaseActivity;
import com.selravel.kjv.playback.DownloadManager;
import com.selravel.kjv.read.settings.AudioFileUtils;
import com.selravel.main.adapter.AudioDownedAdapter;
import com.selravel.manger.BibleManager;
import com.selravel.mode.bean.SortableItem;
import com.selravel.mode.bean.Setting;
import com.selravel.utils.LanguageHelper;
import com.selravel.utils.display.DisplayUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioDownloadedActivity extends BaseActivity {

	private TextView fontBack, fontReminder;
	private Button btnCancel, btnDelete;
	private LinearLayout bottomLayout;

	private RecyclerView rcList;
	private AudioDownedAdapter adapter;
	/**
	 * True while rows show selection marks and the bottom Cancel/Delete bar is visible.
	 */
	private boolean isEdit;

	/**
	 * Replaced by message 3 on the handler thread and edited in place by the delete paths.
	 */
	private List<SortableItem> downloadedList;

	private Handler handler;
	/**
	 * Started once in initThread and stopped in onDestroy; its single looper runs queued messages
	 * one at a time, in order.
	 */
	HandlerThread mHandlerThread = new HandlerThread("delete_thread");

	/**
	 * Creates the handler used by reloadList and the delete actions, so this must run before any
	 * message is sent.
	 */
	private void initThread() {
		mHandlerThread.start();
		handler = new Handler(mHandlerThread.getLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						// arg1 and arg2 carry the book index and chapter number set by the
						// single-row delete action.
						int book = msg.arg1;
						int chapter = msg.arg2;
						String audioPath;
						// The folder depends on the current language, so the same book and chapter
						// point to a different file under Portuguese.
						if (LanguageHelper.isPortuguese())
							audioPath = AudioFileUtils.getAudioPathPt(AudioDownloadedActivity.this);
						else
							audioPath = AudioFileUtils.getAudioPath(AudioDownloadedActivity.this);
						// For example, book 1 chapter 5 resolves to the book's name followed by
						// -1-5.mp3 inside that folder.
						File file = new File(audioPath + File.separator + buildFileName(book, chapter));
						if (file.exists()) {
							file.delete();
						}
						break;
					// Deletes each selected chapter's file and drops it from the list, then on the
					// UI thread clears the selection and leaves edit mode.
					case 2:
						for (int i = 0; i < DownloadManager.getInstance(AppApplication.getInstance()
								.getApplicationContext()).selectedList.size(); i++) {
							SortableItem sortableItem =
									DownloadManager.getInstance(AppApplication.getInstance()
											.getApplicationContext()).selectedList.get(i);
							String audioPath2;
							if (LanguageHelper.isPortuguese())
								audioPath2 = AudioFileUtils.getAudioPathPt(AudioDownloadedActivity.this);
							else
								audioPath2 = AudioFileUtils.getAudioPath(AudioDownloadedActivity.this);
							File file1 = new File(audioPath2 + File.separator + buildFileName(sortableItem.getBookIndex(),
									sortableItem.getChapterNumber()));
							if (file1.exists()) {
								file1.delete();
							}
							downloadedList.remove(sortableItem);
						}
						// View changes must happen on the main thread; selectedList is cleared
						// there, after the loop above has finished reading it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext())
										.selectedList.clear();
								bottomLayout.setVisibility(View.GONE);
								isEdit = false;
								for (int i = 0; i < downloadedList.size(); i++) {
									downloadedList.get(i).setRowMode(0);
								}
								adapter.setData(downloadedList);
							}
						});
						break;
					case 3:
						// A fresh list replaces the old one, so selection marks are rebuilt from
						// selectedList below by matching book index and chapter number.
						downloadedList = DownloadManager.getInstance(AppApplication.getInstance()
								.getApplicationContext()).buildSortableItems(AudioDownloadedActivity.this);
						// In edit mode every row becomes selectable (1), and rows matching a
						// selectedList entry become selected (2).
						if (isEdit) {
							if (DownloadManager.getInstance(AppApplication.getInstance()
									.getApplicationContext()).selectedList.size() > 0) {
								for (int i = 0; i < downloadedList.size(); i++) {
									downloadedList.get(i).setRowMode(1);
									for (int j = 0; j < DownloadManager.getInstance(AppApplication.getInstance()
											.getApplicationContext()).selectedList.size(); j++) {
										if (downloadedList.get(i).getBookIndex() == DownloadManager.getInstance
												(AppApplication.getInstance().getApplicationContext()).selectedList.get(j).getBookIndex() && downloadedList.get(i).getChapterNumber() == DownloadManager.getInstance
												(AppApplication.getInstance().getApplicationContext()).selectedList.get(j).getChapterNumber()) {
											downloadedList.get(i).setRowMode(2);
											break;
										}
									}
								}
							} else {
								// With nothing selected, every row is only selectable.
								for (int i = 0; i < downloadedList.size(); i++) {
									downloadedList.get(i).setRowMode(1);
								}
							}

							// Sorting uses SortableItem's own ordering, so the rebuilt list keeps
							// a stable display order.
							Collections.sort(downloadedList);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									bottomLayout.setVisibility(View.VISIBLE);
									adapter.setData(downloadedList);
								}
							});
						} else {
							// Outside edit mode the rows keep the mode buildSortableItems gave
							// them and the bottom bar is hidden.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									bottomLayout.setVisibility(View.GONE);
									Collections.sort(downloadedList);
									adapter.setData(downloadedList);
								}
							});
						}
						break;
				}
				// Returning false lets the Handler fall through to its default handleMessage,
				// which does nothing.
				return false;
			}
		});
	}

	/**
	 * Queues a rebuild on the handler thread, so the adapter is updated later, not on return.
	 */
	private void reloadList() {
		handler.sendEmptyMessage(3);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_audio_downloaded;
	}

	/**
	 * Deletion only finds a file when this name matches the stored one, for example book 0 chapter
	 * 3 gives the book name plus -0-3.mp3.
	 */
	public String buildFileName(int book, int chapterIndex) {
		return BibleManager.getInstance(getApplicationContext()).getBook(book).getName() + "-" + book + "-" + chapterIndex
				+ ".mp3";
	}

	@Override
	public void initData(Bundle extras) {

	}

	@Override
	public void initView(final View view) {
		fontBack = findViewById(R.id.font_back);
		fontReminder = findViewById(R.id.font_reminder);
		btnCancel = findViewById(R.id.btn_cancel);
		btnDelete = findViewById(R.id.btn_delete);
		bottomLayout = findViewById(R.id.bottom_layout);

		rcList = findViewById(R.id.rc_list);
		rcList.setLayoutManager(new LinearLayoutManager(this));
		adapter = new AudioDownedAdapter(this);
		rcList.setAdapter(adapter);

		// Order matters: reloadList posts to handler, which initThread creates.
		initThread();
		reloadList();

		fontBack.setOnClickListener(this);
		fontReminder.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		adapter.setOnDownloadActionListener(new AudioDownedAdapter.OnDownloadActionListener() {
			@Override
			public void onAction(int position, int action) {
				// position indexes downloadedList, the list the adapter was last given.
				if (downloadedList != null && downloadedList.size() > 0) {
					SortableItem sortableItem = downloadedList.get(position);
					if (action == AudioDownedAdapter.ACTION_CHOOSE) {
						// Choose toggles between mode 1 and mode 2 and keeps selectedList in step;
						// rows in mode 0 are ignored.
						if (sortableItem.getRowMode() == 1) {
							sortableItem.setRowMode(2);
							downloadedList.get(position).setRowMode(2);
							// The shared selectedList keeps this same object, which message 2
							// later uses to remove it from the list.
							DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).selectedList.add(sortableItem);
						} else if (sortableItem.getRowMode() == 2) {
							sortableItem.setRowMode(1);
							downloadedList.get(position).setRowMode(1);
							// Selected entries are matched by book index and chapter number rather than
							// identity, since a reload creates new objects.
							for (int i = 0; i < DownloadManager.getInstance(AppApplication.getInstance()
									.getApplicationContext()).selectedList.size(); i++) {
								if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).selectedList.get(i).getBookIndex() == sortableItem.getBookIndex() && DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).selectedList.get(i).getChapterNumber() == sortableItem.getChapterNumber()) {
									DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).selectedList.remove(i);
									break;
								}
							}
						} else {
							return;
						}
						adapter.setData(downloadedList);
					} else if (action == AudioDownedAdapter.ACTION_DELETE) {
						for (int i = 0; i < downloadedList.size(); i++) {
							if (downloadedList.get(i).getBookIndex() == sortableItem.getBookIndex() && downloadedList.get(i).getChapterNumber() == sortableItem.getChapterNumber()) {
								downloadedList.remove(i);
								adapter.setData(downloadedList);
								break;
							}
						}

						// Message.obtain takes a message from the system pool instead of
						// allocating a new one.
						Message message = Message.obtain();
						message.arg1 = sortableItem.getBookIndex();
						message.arg2 = sortableItem.getChapterNumber();
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// DownloadManager is a singleton, so the selection is cleared here to keep it from
		// remaining after this screen closes.
		if (DownloadManager.getInstance(
				AppApplication.getInstance().getApplicationContext()).selectedList != null && DownloadManager.getInstance
				(AppApplication.getInstance().getApplicationContext()).selectedList.size() > 0) {
			DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).selectedList.clear();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.font_back:
				onBackPressed();
				break;
			case R.id.font_reminder:
				// The reminder icon toggles edit mode, and only when there are rows to act on.
				if (downloadedList != null && downloadedList.size() > 0) {
					if (!isEdit) {
						bottomLayout.setVisibility(View.VISIBLE);
						isEdit = true;
						for (int i = 0; i < downloadedList.size(); i++) {
							downloadedList.get(i).setRowMode(1);
						}
						adapter.setData(downloadedList);
					} else {
						bottomLayout.setVisibility(View.GONE);
						DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext())
								.selectedList.clear();
						isEdit = false;
						for (int i = 0; i < downloadedList.size(); i++) {
							downloadedList.get(i).setRowMode(0);
						}
						adapter.setData(downloadedList);
					}
				}
				break;
			case R.id.btn_cancel:
				// Leaves edit mode the same way as the second toggle above, but without the
				// empty-list check.
				bottomLayout.setVisibility(View.GONE);
				DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext())
						.selectedList.clear();
				isEdit = false;
				for (int i = 0; i < downloadedList.size(); i++) {
					downloadedList.get(i).setRowMode(0);
				}
				adapter.setData(downloadedList);
				break;
			case R.id.btn_delete:
				// The batch delete is queued only when at least one row is selected.
				if (DownloadManager.getInstance(
						AppApplication.getInstance().getApplicationContext()).selectedList.size() > 0) {
					handler.sendEmptyMessage(2);
				}
				break;
		}
	}

	/**
	 * EventBus delivers this on the main thread, so reloadList is called from the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDownloadState(Setting setting) {
		if (setting != null) {
			// Only a state of 3 triggers a reload of the list.
			if (setting.getState() == 3) {
				reloadList();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtils.setStatusBarColor(this, R.color.green_80);
		// Registered here and unregistered in onDestroy, pairing with onDownloadState.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the list each time the screen comes back to the front.
		reloadList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// quitSafely lets messages that are already due finish, then stops the looper.
		mHandlerThread.quitSafely();
	}

}
