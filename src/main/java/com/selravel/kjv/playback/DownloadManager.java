/*
 * Singleton that tracks offline audio per book and chapter for two catalogues: a default one from
 * loadAudioInfo and a Portuguese one from loadAudioInfoPt. getSections picks the list for the
 * current language, and every other method works on that choice. refreshSections marks each
 * entry's weight, 2 for chapters in AudioDownloadService.downloadQueue and 3 for mp3 files found
 * on disk, then folds the weights into a state per section. pendingParams and selectedList are
 * public mutable lists that callers read and change directly.
 */
package com.selravel.kjv.playback;

import android.content.Context;

import com.selravel.kjv.read.settings.AudioFileUtils;
import com.selravel.mode.bean.AudioParamBean;
import com.selravel.mode.bean.Chapter;
import com.selravel.mode.bean.Lesson;
import com.selravel.mode.bean.Section;
import com.selravel.mode.bean.SortableItem;
import com.selravel.mode.bean.WeightedEntry;
import com.selravel.service.AudioDownloadService;
import com.selravel.utils.DataAssetLoader;
import com.selravel.utils.LanguageHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile DownloadManager instance;

    public List<Section> sections;
    public List<Section> ptSections;
    public List<AudioParamBean> pendingParams = new ArrayList<>();
    public List<SortableItem> selectedList = new ArrayList<>();

    /**
     * Both lists are still null when the constructor runs, so both blocks always execute. Any
     * exception while loading is swallowed, which leaves that list empty or partly filled.
     */
    private DownloadManager(Context c) {
        if (sections == null || sections.size() == 0) {
            sections = new ArrayList<>();
            List<Chapter> list = null;
            try {
                list = DataAssetLoader.loadAudioInfo(c);
                for (int i = 0; i < list.size(); i++) {
                    Section section = new Section();
                    // Later lookups use get(bookIndex) by position, so this relies on the data
                    // listing books in index order starting at 0.
                    section.setIndex(list.get(i).getBookIndex());

                    List<WeightedEntry> items = new ArrayList<>();
                    for (int j = 0; j < list.get(i).getEntries().size(); j++) {
                        WeightedEntry item = new WeightedEntry();
                        item.setAudioLength(list.get(i).getEntries().get(j).getAudioLength());
                        item.setFileSize(list.get(i).getEntries().get(j).getFileSize());
                        item.setChapter(list.get(i).getEntries().get(j).getChapter());
                        // Weight 0 marks a chapter that is neither queued nor downloaded.
                        item.setWeight(0);
                        items.add(item);
                    }

                    section.setItems(items);
                    sections.add(section);
                }

                // getSections() follows the current language. If that is Portuguese, ptSections is
                // still null here, so refreshSections returns at once and the call at the end of
                // the next block does the work.
                refreshSections(c, 1);
            } catch (Exception e) {
            }
        }

        if (ptSections == null || ptSections.size() == 0) {
            ptSections = new ArrayList<>();
            List<Lesson> list = null;
            try {
                list = DataAssetLoader.loadAudioInfoPt(c);
                for (int i = 0; i < list.size(); i++) {
                    Section section = new Section();
                    // Portuguese sections are keyed by position, and chapters are numbered from 1
                    // by position.
                    section.setIndex(i);

                    List<WeightedEntry> items = new ArrayList<>();
                    for (int j = 0; j < list.get(i).getItems().size(); j++) {
                        WeightedEntry item = new WeightedEntry();
                        item.setAudioLength((int) list.get(i).getItems().get(j).getAudioLength());
                        item.setFileSize(list.get(i).getItems().get(j).getFileSize());
                        item.setChapter(j + 1);
                        item.setWeight(0);
                        items.add(item);
                    }

                    section.setItems(items);
                    ptSections.add(section);
                }

                refreshSections(c, 1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the first caller's context is used, reduced to the application context. Later contexts
     * are ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Expands only the section at index and collapses the rest; an out-of-range index collapses
     * all. Always returns the default list, whatever the language.
     */
    public List<Section> selectSection(int index) {
        if (sections != null && sections.size() > 0) {
            for (int i = 0; i < sections.size(); i++) {
                if (index == i) {
                    sections.get(i).setExpanded(true);
                } else {
                    sections.get(i).setExpanded(false);
                }
            }
        }
        return sections;
    }

    /**
     * Portuguese counterpart of selectSection.
     */
    public List<Section> selectPtSection(Context context, int index) {
        if (ptSections != null && ptSections.size() > 0) {
            for (int i = 0; i < ptSections.size(); i++) {
                if (index == i) {
                    ptSections.get(i).setExpanded(true);
                } else {
                    ptSections.get(i).setExpanded(false);
                }
            }
        }
        return ptSections;
    }

    /**
     * Sets the state of each section and the weight of each entry back to 0 in the current
     * language's list.
     */
    public void resetStates() {
        if (getSections() != null && getSections().size() > 0) {
            for (int i = 0; i < getSections().size(); i++) {
                getSections().get(i).setState(0);
                for (int j = 0; j < getSections().get(i).getItems().size(); j++) {
                    getSections().get(i).getItems().get(j).setWeight(0);
                }
            }
        }
    }

    /**
     * State 1 adds a param unless an equal book index and chapter number pair exists while the
     * app's language matches the param's language; state -1 removes matching entries.
     */
    public void updateQueue(AudioParamBean param, int state) {
        // On add, an entry with the same book and chapter blocks the new param only when the app
        // language equals the new param's language. Otherwise the same chapter is added again.
        if (state == 1) {

            boolean added = false;
            if (pendingParams.size() > 0) {
                for (int i = 0; i < pendingParams.size(); i++) {
                    if (pendingParams.get(i).getBookIndex() == param.getBookIndex() &&
                            pendingParams.get(i).getChapterNumber() == param.getChapterNumber() &&
                            LanguageHelper.getBibleLanguage().equalsIgnoreCase(param.getLanguage())) {
                        added = true;
                        break;
                    }
                }
                if (added) return;
            }

            pendingParams.add(param);
        } else if (state == -1) {
            if (pendingParams.size() > 0) {
                for (int i = 0; i < pendingParams.size(); i++) {
                    if (pendingParams.get(i).getBookIndex() == param.getBookIndex() &&
                            pendingParams.get(i).getChapterNumber() == param.getChapterNumber()) {
                        // Decrementing i re-checks the element that shifts into slot i, so every
                        // match is removed regardless of language.
                        pendingParams.remove(i--);
                    }
                }
            }
        }
    }

    public List<Section> getSections() {
        if (LanguageHelper.isPortuguese()) {
            return ptSections;
        } else {
            return sections;
        }
    }

    /**
     * Scans downloaded files named like name-book-chapter.mp3; for example "x-3-5.mp3" gives
     * book index 3, chapter number 5, mapping to section 3, item 4.
     */
    public List<SortableItem> buildSortableItems(Context context) {
        // Files come from the folder for the current language.
        List<SortableItem> sortableItems = new ArrayList<>();
        List<String> files;
        if (LanguageHelper.isPortuguese()) {
            files = AudioFileUtils.listPtFiles(context);
        } else {
            files = AudioFileUtils.listAudioFiles(context);
        }
        // An empty listing returns the empty list at once.
        if ((files.size() == 0)) return sortableItems;

        for (String file : files) {
            if (file.contains(".mp3")) {
                // Strips every occurrence of ".mp3", not just the suffix.
                String path = file.replace(".mp3", "");
                String[] segments = path.split("/");
                if (segments.length > 0) {
                    String name = segments[segments.length - 1];
                    String[] parts = name.split("-");
                    // A name with more or fewer than two dashes is skipped.
                    if (parts.length == 3) {
                        String book = parts[1];
                        String chapter = parts[2];

                        try {
                            SortableItem item = new SortableItem();
                            Integer bookIndex = Integer.valueOf(book);
                            Integer chapterNumber = Integer.valueOf(chapter);
                            item.setBookIndex(bookIndex);
                            item.setChapterNumber(chapterNumber);

                            if (getSections() != null && getSections().size() > 0) {
                                // Chapters are 1-based. A non-numeric part or an out-of-range
                                // index throws, is caught below, and the file is skipped. With no
                                // sections loaded, the item keeps no length or size.
                                item.setAudioLength(getSections().get(bookIndex).getItems().get(chapterNumber - 1).getAudioLength());
                                item.setFileSize(getSections().get(bookIndex).getItems().get(chapterNumber - 1).getFileSize());
                            }
                            item.setRowMode(0);
                            sortableItems.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return sortableItems;
    }

    /**
     * Action 0 clears all weights first. Any other value keeps the old marks, so they accumulate
     * across calls.
     */
    public List<Section> refreshSections(Context context, int action) {
        if (getSections() == null || getSections().size() == 0) return getSections();
        if (action == 0) {
            resetStates();
        }
        List<AudioParamBean> params = AudioDownloadService.downloadQueue;
        if (params != null && params.size() > 0) {
            for (int i = 0; i < params.size(); i++) {
                // Unlike buildSortableItems, this lookup has no catch here, so a queued chapter
                // outside the catalogue throws out of this method.
                getSections().get(params.get(i).getBookIndex()).getItems().get(params.get(i).getChapterNumber() - 1).setWeight(2);
            }
        }

        List<SortableItem> items = buildSortableItems(context);
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // Downloaded marks run after the queue marks, so a chapter that is both queued and
                // on disk ends with weight 3.
                getSections().get(items.get(i).getBookIndex()).getItems().get(items.get(i).getChapterNumber() - 1).setWeight(3);// set offlined items state
            }
        }
        // Section state becomes 3 when all items are downloaded, 2 when any is queued, 0 when any
        // is untouched, else 1; a section with no items counts as 3.
        for (int i = 0; i < getSections().size(); i++) {
            boolean isCompleted = true;
            // Example: weights [3,2,0] give 2, [3,0] gives 0 and [3,1] gives 1. The -1 is never
            // stored, because an empty section counts as complete.
            int result = -1;
            for (int j = 0; j < getSections().get(i).getItems().size(); j++) {
                WeightedEntry item = getSections().get(i).getItems().get(j);
                if (item.getWeight() == 1 || item.getWeight() == 0 || item.getWeight() == 2) {// any item in state 0, 1 or 2 keeps the section incomplete
                    isCompleted = false;
                    break;
                }
            }
            if (isCompleted) {
                result = 3;
            } else if (getSections().get(i).getItems().size() > 0) {
                for (int j = 0; j < getSections().get(i).getItems().size(); j++) {
                    if (getSections().get(i).getItems().get(j).getWeight() == 2) {
                        result = 2;
                        break;
                    }
                }
                if (result != 2) {
                    // Despite its name, this flag stays true when no entry has weight 0, which
                    // selects state 1.
                    boolean allUnchecked = true;
                    for (int j = 0; j < getSections().get(i).getItems().size(); j++) {
                        if (getSections().get(i).getItems().get(j).getWeight() == 0) {
                            allUnchecked = false;
                            break;
                        }
                    }
                    if (allUnchecked) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                }
            }

            getSections().get(i).setState(result);
        }

        return getSections();
    }
}
