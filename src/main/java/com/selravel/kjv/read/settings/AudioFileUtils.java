/*
 * Resolves and lists local audio storage for listening to the Bible. Each directory path is
 * computed once, saved in SharedPrefs and afterwards read back from there, so a later change in
 * available storage does not move it. The list methods scan one directory without recursing and
 * keep only files whose extension is mp3 in any letter case.
 */
package com.selravel.kjv.read.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.selravel.kjv.video.VideoCacheFileNamer;
import com.selravel.utils.prefs.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 听圣经的文件操作
 */
public class AudioFileUtils {

    /**
     * 获取离线听圣经的存放路径
     */
    public static String getAudioPath(Context context) {
        // A saved path wins even if that directory no longer exists; only the first call does the
        // lookup.
        String videoLocalFolder = SharedPrefs.getInstance().getString("bible_video_path", null);
        if (videoLocalFolder == null) {
            File audioDir = null;
            try {
                // getExternalFilesDir can return null when shared storage is unavailable, which
                // leads to the fallback below.
                audioDir = context.getExternalFilesDir("bibleAudios");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (audioDir == null) {
                // Fallback under the root of external storage, used when no app-specific directory
                // was returned.
                videoLocalFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bible" + File.separator + "audios";
            } else {
                videoLocalFolder = audioDir.getAbsolutePath();
            }
            SharedPrefs.getInstance().putString("bible_video_path", videoLocalFolder);
        }
        return videoLocalFolder;
    }

    /**
     * 删除音频文件
     */
    public static void deleteFile(String filePath) {
        // A path that does not exist is ignored.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 重命名文件
     */
    public static void renameFile(String oldName, String newName) {
        File file = new File(oldName);
        file.renameTo(new File(newName));
    }

    /**
     * 获得听圣经缓存目录
     */
    public static String getVideoCachePath(Context context) {
        // Same compute-once-and-save pattern as getAudioPath, stored under its own key and based
        // on the app's external cache directory.
        String videoCachePath = SharedPrefs.getInstance().getString("bible_video_cache_path", null);
        if (videoCachePath == null) {
            File audioCacheDir = null;
            try {
                audioCacheDir = context.getExternalCacheDir();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (audioCacheDir == null) {
                videoCachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bible" + File.separator + "cache";
            } else {
                videoCachePath = audioCacheDir.getAbsolutePath();
            }
            SharedPrefs.getInstance().putString("bible_video_cache_path", videoCachePath);
        }
        return videoCachePath;
    }

    @SuppressLint("DefaultLocale")
    private static boolean isMp3File(String path) {
        // Takes the text after the last dot, so "/x/a.MP3" gives "MP3", which matches after
        // lower-casing; a path with no dot yields the whole path.
        String extension = path.substring(path.lastIndexOf(".") + 1, path.length());
        if (extension.toLowerCase().equals("mp3")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取葡萄牙听圣经的存放路径
     */
    public static String getAudioPathPt(Context context) {
        // Portuguese audio directory, kept apart from the English one under its own key and
        // fallback folder.
        String videoLocalFolder = SharedPrefs.getInstance().getString("bible_video_path_pt", null);
        if (videoLocalFolder == null) {
            File audioDir = null;
            try {
                audioDir = context.getExternalFilesDir("bibleAudios_pt");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (audioDir == null) {
                videoLocalFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bible" + File.separator + "audios_pt";
            } else {
                videoLocalFolder = audioDir.getAbsolutePath();
            }
            SharedPrefs.getInstance().putString("bible_video_path_pt", videoLocalFolder);
        }
        return videoLocalFolder;
    }

    /**
     * 获取听下载过的圣经
     */
    public static List<String> listKjvFiles(Context context) {
        List<String> pathNameList = new ArrayList();
        // Scans the video cache directory rather than the saved audio path.
        File file = VideoCacheFileNamer.getVideoCacheDir(context); //需要遍历的目录
        String savePath = file.getAbsolutePath();
        // listFiles returns null when the path is not a readable directory, and that case gives an
        // empty list.
        File[] fileArray = new File(savePath).listFiles();
        if (fileArray != null) {
            for (File f : fileArray) {
                if (isMp3File(f.getPath())) {
                    pathNameList.add(f.getPath());
                }
            }
        }
        return pathNameList;
    }


    /**
     * 列举目录中有用的文件
     */
    public static List<String> listAudioFiles(Context context) {
        List<String> pathNameList = new ArrayList();
        // Calling this may compute and save the audio path as a side effect of getAudioPath.
        String savePath = getAudioPath(context);
        File[] fileArray = new File(savePath).listFiles();
        if (fileArray != null) {
            for (File f : fileArray) {
                if (isMp3File(f.getPath())) {
                    pathNameList.add(f.getPath());
                }
            }
        }
        return pathNameList;
    }

    /**
     * 获取葡萄牙听下载过的圣经
     */
    public static List<String> listPtFiles(Context context) {
        List<String> pathNameList = new ArrayList();
        // May likewise compute and save the Portuguese path on first use.
        String savePath = getAudioPathPt(context);
        File[] fileArray = new File(savePath).listFiles();
        if (fileArray != null) {
            for (File f : fileArray) {
                if (isMp3File(f.getPath())) {
                    pathNameList.add(f.getPath());
                }
            }
        }
        return pathNameList;
    }

}
