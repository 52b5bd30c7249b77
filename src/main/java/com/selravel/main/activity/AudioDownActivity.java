/*
 * Shows a book's audio chapters as expandable groups and lets the user pick chapters to download.
 * Sections and their items live in the DownloadManager singleton, and every method reads and
 * writes them there directly. Each item's weight and each section's state act as shared status
 * flags. Taps on rows and on a group's select-all control move items between weight 0 and 1 and
 * add or remove matching entries in pendingParams through updateQueue. The download button hands
 * pendingParams to AudioDownloadService and then clears it. EventBus events, delivered on the main
 * thread, write state back into the items, recompute section states and redraw the list.
 */
package com.selravel.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selravel.AppApplication;
import com.selravel.base.BaseActivity;
import com.selravel.kjv.playback.AudioDownloader;
import com.selravel.kjv.playback.DownloadManager;
import com.selravel.kjv.read.view.PinnedHeaderListView;
import com.selravel.main.adapter.DownloadExpandableAdapter;
import com.selravel.mode.bean.AudioParamBean;
import com.selravel.mode.bean.DownloadQueueEvent;
import com.selravel.mode.bean.Section;
import com.selravel.mode.bean.Setting;
import com.selravel.mode.bean.WeightedEntry;
import com.selravel.service.AudioDownloadService;
import com.selravel.utils.LanguageHelper;
import com.selravel.utils.ToastUtils;
import com.selravel.utils.display.DisplayUtils;
import com.selravel.utils.network.NetworkUtil;
import com.selravel.utils.concurrent.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so the two subscriber methods
 * receive events only between those calls.
 */
public class AudioDownActivity extends BaseActivity implements View.OnClickListener {

    private PinnedHeaderListView listView;
    /**
     * Created in initView, and loadAudioData, both event handlers and onResume call setGroups on
     * it, so it must exist before any of them runs.
     */
    public DownloadExpandableAdapter adapter;

    private TextView backButton;
    private TextView reminderButton;
    private Button downloadButton;
    /**
     * Read in initData from the launching intent's "current_book" extra, 0 when the extra is
     * absent, and passed to the section query in loadAudioData.
     */
    private int currentBook;

    /**
     * Green and clickable only while pendingParams holds at least one entry, gray and unclickable
     * otherwise. It is re-run after every selection change and after the queue is handed to the
     * service.
     */
    private void updateDownloadButton() {

        if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams.size() > 0) {
            downloadButton.setTextColor(getResources().getColor(R.color.green));
            downloadButton.setClickable(true);
        } else {
            downloadButton.setTextColor(getResources().getColor(R.color.gray));
            downloadButton.setClickable(false);
        }
    }

    /**
     * Sections are built on a background thread through TaskExecutor. adapter.setGroups is then
     * called on the main thread, so the adapter must already exist. initView creates it before
     * calling this method.
     */
    private void loadAudioData() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //加载分类
                List<Section> sections;
                // Portuguese uses selectPtSection, which also receives this activity. Every other
                // language uses selectSection with only the book index.
                if (LanguageHelper.isPortuguese()) {
                    sections = DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).selectPtSection(AudioDownActivity.this, currentBook);
                } else {
                    sections = DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).selectSection(currentBook);
                }
                // setGroups works on the list view, so the finished sections are posted back to
                // the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setGroups(sections);
                    }
                });
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_down;
    }

    @Override
    public void initData(Bundle extras) {
        currentBook = getIntent().getIntExtra("current_book", 0);
    }


    /**
     * Derives a section's aggregate state from its items' weights and stores it with setState. The
     * section index is event.getBookIndex(). Items with weight 0, 1 or 2 block the "all done" result,
     * so any other value counts as finished. A section with no items is left unchanged.
     */
    public void updateBookState(Setting event) {
        // Every access looks the section up again by event.getBookIndex(), so an index outside the
        // section list throws here.
        if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(event.getBookIndex()).getItems().size() > 0) {
            // First pass: the section counts as finished only if no item sits at weight 0, 1 or 2.
            boolean allCompleted = true;
            for (int i = 0; i < DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(event.getBookIndex()).getItems().size(); i++) {
                WeightedEntry item = DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(event.getBookIndex()).getItems().get(i);
                if (item.getWeight() == 0 || item.getWeight() == 1 || item.getWeight() == 2) {
                    allCompleted = false;
                    break;
                }
            }
            // Resulting state is 3 when no item is at 0, 1 or 2. Otherwise it is 2 when any item
            // is at 2, then 1 when no item is at 0, else 0. Example: weights [3, 1, 3] give 1,
            // weights [0, 2] give 2, weights [0, 1] give 0.
            int newState = -1;
            if (allCompleted) {
                newState = 3;
            } else {
                int tempState = -1;
                if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(event.getBookIndex()).getItems().size() > 0) {
                    for (int i = 0; i < DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(event.getBookIndex()).getItems().size(); i++) {
                        if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(event.getBookIndex()).getItems().get(i).getWeight() == 2) {
                            tempState = 2;
                            break;
                        }
                    }
                }

                if (tempState == 2) {
                    newState = tempState;
                } else {
                    // allCompleted is reused from here on to mean that no item is left at weight
                    // 0.
                    allCompleted = true;
                    for (int i = 0; i < DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(event.getBookIndex()).getItems().size(); i++) {
                        WeightedEntry item = DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(event.getBookIndex()).getItems().get(i);
                        if (item.getWeight() == 0) {
                            allCompleted = false;
                            break;
                        }
                    }
                    if (allCompleted) {
                        newState = 1;
                    } else {
                        newState = 0;
                    }
                }
            }
            // The state is stored on the shared section object, where the select-all handlers in
            // initView read it next.
            DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(event.getBookIndex()).setState(newState);
        }

    }

    /**
     * The book is matched against getBookIndex and the chapter against getChapterNumber, the same
     * fields createParam fills. Keep the two methods in step. Returns false whenever
     * AudioDownloader reports no active download, even if the queue has entries.
     */
    public boolean isDownloading(int book, int chapter) {
        boolean result = false;
        if (AudioDownloader.getInstance().isDownloading()) {
            // downloadQueue is a static field on the service and is read in place. When it is null
            // or empty, nothing matches and the result stays false.
            if (AudioDownloadService.downloadQueue != null && AudioDownloadService.downloadQueue.size() > 0) {
                for (int i = 0; i < AudioDownloadService.downloadQueue.size(); i++) {
                    AudioParamBean downloadItem = AudioDownloadService.downloadQueue.get(i);
                    if (downloadItem.getChapterNumber() == chapter && downloadItem.getBookIndex() == book) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Packs a book/chapter pair into the fields isDownloading compares: bookIndex holds the book
     * and chapterNumber holds the chapter.
     */
    public AudioParamBean createParam(int book, int chapter) {
        AudioParamBean element = new AudioParamBean();
        element.setBookIndex(book);
        element.setChapterNumber(chapter);
        return element;
    }


    @Override
    public void initView(View view) {
        backButton = findViewById(R.id.font_back);
        reminderButton = findViewById(R.id.font_reminder);
        downloadButton = findViewById(R.id.btn_download);
        listView = findViewById(R.id.rc_list);

        backButton.setOnClickListener(this);
        reminderButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // Sets the button's initial look from pendingParams as it stands when the screen opens.
        updateDownloadButton();


        // Must be created here, before loadAudioData is called at the end of this method, because
        // the background load ends in adapter.setGroups.
        adapter = new DownloadExpandableAdapter(this);
        adapter.setListView(listView);
        adapter.setSubViewClickListener(new PinnedHeaderListView.SubViewClickListener() {
            @Override
            public void onSubViewClick(View v, PinnedHeaderListView.PinnedHeaderAdapter adapter, int groupPosition, int type) {
                // Type 0 comes from a group header tap and type 1 from its select-all control. The
                // section state doubles as the select-all flag: 0 means none selected, 1 means all
                // selected. Any other count, such as 2 or 3 from updateBookState, makes select-all
                // do nothing.
                if (type == 0) {
                    //分组点击事件
                    AudioDownActivity.this.adapter.toggleGroup(groupPosition);
                } else if (type == 1) {
                    //全选按钮点击事件
                    if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getState() == 0) {
                        DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).setState(1);
                        // Select-all: only items at weight 0 that are not in the running download
                        // queue switch to 1 and are added through updateQueue(..., 1).
                        // groupPosition serves as the book index for both isDownloading and
                        // createParam. Example: weights [0, 3, 0] become [1, 3, 1], and two params
                        // are queued.
                        for (int position = 0; position < DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().size(); position++) {
                            if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(position).getWeight() == 0 && !isDownloading(groupPosition, DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(position).getChapter())) {
                                DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(position).setWeight(1);
                                // updateQueue runs only when pendingParams exists, but the weight
                                // above has already changed either way.
                                if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams != null) {
                                    DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).updateQueue(createParam(groupPosition, DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(position).getChapter()), 1);
                                }
                            }
                        }
                    } else if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getState() == 1) {
                        DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).setState(0);
                        // Deselect-all mirrors selection: items at weight 1 that are not
                        // downloading return to 0, and their params are removed with
                        // updateQueue(..., -1).
                        for (int position = 0; position < DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().size(); position++) {
                            if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(position).getWeight() == 1 && !isDownloading(groupPosition, DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(position).getChapter())) {
                                DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(position).setWeight(0);
                                // Removal is skipped when pendingParams is empty, while the weight
                                // has already been reset to 0.
                                if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams != null && DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams.size() > 0) {
                                    DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).updateQueue(createParam(groupPosition, DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(position).getChapter()), -1);
                                }
                            }
                        }
                    }
                    // Redraws every group from the shared sections after either select-all branch.
                    AudioDownActivity.this.adapter.setGroups(DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections());
                }
                // Runs for header taps (type 0) too, not only for select-all.
                updateDownloadButton();
            }
        });

        adapter.setOnChildCheckedListener(new DownloadExpandableAdapter.OnChildCheckedListener() {
            @Override
            public void onChildChecked(int groupPosition, int childPosition, boolean isChild) {
                // When isChild is true, the child row toggles between weight 0 and weight 1.
                // Afterwards the section state is set to 1 only when no item in the section is
                // left at 0.
                if (isChild) {
                    //子item点击事件
                    if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(childPosition).getWeight() == 0 && !isDownloading(groupPosition, DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(childPosition).getChapter())) {

                        DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(childPosition).setWeight(1);
                        // The item is queued with updateQueue(..., 1) under the same book and
                        // chapter that isDownloading just checked.
                        if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams != null) {
                            DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).updateQueue(createParam(groupPosition, DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(childPosition).getChapter()), 1);
                        }
                        // flag stays true only when no item in the section is left at 0. Example:
                        // selecting the last unselected chapter of [1, 0] gives [1, 1], so the
                        // state becomes 1.
                        boolean flag = true;
                        for (int i = 0; i < DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().size(); i++) {
                            if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(i).getWeight() == 0) {
                                flag = false;
                                break;
                            }
                        }
                        if (!flag) {
                            DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).setState(0);
                        } else {
                            DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).setState(1);
                        }
                    } else if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(childPosition).getWeight() == 1 && !isDownloading(groupPosition, DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(childPosition).getChapter())) {
                        DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(childPosition).setWeight(0);
                        // This guard checks the section list rather than pendingParams before
                        // calling updateQueue with -1.
                        if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections() != null && DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().size() > 0) {
                            DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).updateQueue(createParam(groupPosition, DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(childPosition).getChapter()), -1);

                        }
                        // The item just reset is at 0, so this scan always finds a 0 and the state
                        // ends up 0.
                        boolean flag = true;
                        for (int i = 0; i < DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().size(); i++) {
                            if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(i).getWeight() == 0) {
                                flag = false;
                                break;
                            }
                        }
                        if (flag) {
                            DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).setState(1);
                        } else {
                            DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).setState(0);
                        }
                    }
                } else {
                    //全选按钮点击事件
                    if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getState() == 0) {
                        // When isChild is false, the tap is treated as select-all: state 0 selects
                        // every eligible item and state 1 clears them, as type 1 does in the
                        // sub-view listener.
                        DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).setState(1);
                        for (int position = 0; position < DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().size(); position++) {
                            if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(position).getWeight() == 0 && !isDownloading(groupPosition, DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(position).getChapter())) {
                                DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(position).setWeight(1);
                                if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams != null) {
                                    DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).updateQueue(createParam(groupPosition, DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(position).getChapter()), 1);
                                }
                            }
                        }
                    } else if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getState() == 1) {
                        DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).setState(0);
                        for (int position = 0; position < DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().size(); position++) {
                            if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(position).getWeight() == 1 && !isDownloading(groupPosition, DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(position).getChapter())) {
                                DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(position).setWeight(0);
                                if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams != null && DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams.size() > 0) {
                                    // Removal again goes through updateQueue(..., -1), and only
                                    // while pendingParams is non-empty.
                                    DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).updateQueue(createParam(groupPosition, DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(groupPosition).getItems().get(position).getChapter()), -1);
                                }
                            }
                        }
                    }
                }

                // Redraws for child taps and select-all alike, then refreshes the download button
                // from the updated queue.
                adapter.setGroups(DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections());
                updateDownloadButton();
            }
        });

        // A zero divider height removes the gap between rows.
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        // Starts the background section load once the adapter is attached to the list view.
        loadAudioData();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving the screen drops selections that were never sent to the service, so they do not
        // carry over in the singleton.
        if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams != null && DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams.size() > 0) {
            DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams.clear();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            //返回按钮
            case R.id.font_back:
                // The back label goes through onBackPressed, so pending selections are cleared
                // here as well.
                onBackPressed();
                break;
            //跳转已下载音频界面
            case R.id.font_reminder:
                startActivity(new Intent(AudioDownActivity.this, AudioDownloadedActivity.class));
                break;
            //启动音频下载服务
            case R.id.btn_download:
                if (!NetworkUtil.isConnected(this)) {
                    ToastUtils.showStringRes(R.string.down_net_useless);
                }
                // The list is sent under the "jump" extra together with the Bible language. The
                // cast requires pendingParams to be an ArrayList of Parcelable items, otherwise it
                // throws ClassCastException.
                if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams != null && DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams.size() > 0) {
                    Intent i = new Intent(AudioDownActivity.this, AudioDownloadService.class);
                    i.putParcelableArrayListExtra("jump", (ArrayList<? extends Parcelable>) DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams);
                    i.putExtra("current_language", LanguageHelper.getBibleLanguage());
                    // Resets the service's static stopped flag before the service is started.
                    AudioDownloadService.stopped = false;
                    startService(i);
                    ToastUtils.showStringRes(R.string.start_down);
                    // The queue is cleared only after startService has been called with it, and
                    // the button then turns gray.
                    DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams.clear();

                    updateDownloadButton();
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.setStatusBarColor(this, R.color.green_80);
        // Registration pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadQueueEvent(DownloadQueueEvent event) {
        // Any queue event rebuilds the sections through refreshSections(this, 0) and redraws, but
        // only once the sections have been loaded and are non-empty.
        if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections() != null && DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().size() > 0) {
            adapter.setGroups(DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).refreshSections(this, 0));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadState(Setting event) {
        // event.getLanguage() is called before the null check on the next line, so a null event fails
        // here first.
        if (LanguageHelper.getBibleLanguage().equalsIgnoreCase(event.getLanguage())) {
            if (event != null && DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections() != null && DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().size() > 0) {
                // Chapter numbers are 1-based here, so chapter 1 updates item 0. The event state
                // becomes that item's weight, and the section state is then recomputed from all of
                // its weights.
                DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().get(event.getBookIndex()).getItems().get(event.getChapterNumber() - 1).setWeight(event.getState());
                updateBookState(event);
                adapter.setGroups(DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections());
            }
            // Any exception from this removal is caught and ignored, so the handler still returns
            // normally.
            try {
                DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams.remove(event);
            } catch (Exception e) {
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, so no later event reaches this activity or its
        // adapter.
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, once sections exist, they are rebuilt with refreshSections(this, 0) and
        // redrawn.
        if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections() != null && DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).getSections().size() > 0) {
            if (DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams != null) {
                DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).pendingParams.size();
            }

            adapter.setGroups(DownloadManager.getInstance(AppApplication.getInstance().getApplicationContext()).refreshSections(this, 0));
        }
    }
}
