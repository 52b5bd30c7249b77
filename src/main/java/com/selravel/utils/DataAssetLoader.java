package com.selravel.utils;

import android.content.Context;

import com.selravel.manger.BibleManager;
import com.selravel.mode.bean.BaseEntry;
import com.selravel.mode.bean.Chapter;
import com.selravel.mode.bean.Lesson;
import com.selravel.mode.bean.TimeRange;
import com.selravel.mode.bean.Waveform;
import com.selravel.quiz.model.QuizOption;
import com.selravel.quiz.model.QuizQuestion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and decodes JSON data stored in encoded assets.
 * - Encoded assets are read via Assistant (native) to decode content.
 * - Parses decoded JSON into typed models (questions, audio info, etc.).
 */
public class DataAssetLoader {
  /** Not used in this class. */
  public static String secretKey = "YOUR_SECRET_KEY";

  public static String encryptKey = "YOUR_ENCRYPT_KEY";

  /** Copies an encoded asset to files/bible and decodes it natively. */
  private static String readDecodedAsset(Context context, String filename) {
    if (context == null) return "";

    // Decoded assets live under the app's internal files dir, so the copy persists across
    // launches.
    final String assetDir = context.getFilesDir().getPath() + "/bible";
    // Ensure the encoded file exists; copies asset to local storage (internal files dir)
    copyAssetToFile(context, filename, assetDir);
    String decodedText = "";
    try {
      // Any native failure becomes an empty string, which the JSON parsers below reject and answer
      // with an empty list.
      decodedText = Assistant.getInstance().lookupRule(assetDir + File.separator + filename);
    } catch (Exception ignored) {
      // Fallback to empty content on decode failure
    }
    return decodedText;
  }

  /**
   * Parses daily verses mapping: date -> "book:chapter:verseOrRange".
   * Produces Waveform entries.
   */
  public static ArrayList<Object> loadDailyVerses(Context context) {
    String jsonData = readDecodedAsset(context, "dailyVerse.encode");
    ArrayList<Object> verseList = new ArrayList<>();
    try {
      // An empty or undecodable asset throws here and yields an empty list.
      JSONObject obj = new JSONObject(jsonData);
      Iterator<?> it = obj.keys();
      while (it.hasNext()) {
        String dateStr = it.next().toString();
        String dateInfo = obj.getString(dateStr);
        String[] dateArr = dateInfo.split(":");
        // Entries not shaped as book:chapter:verse are skipped; a non-numeric part throws
        // NumberFormatException, which is not caught.
        if (dateArr.length != 3) continue;

        Waveform waveform = new Waveform();
        final int book = Integer.parseInt(dateArr[0]);
        final int chapter = Integer.parseInt(dateArr[1]);
        final String versePart = dateArr[2];

        int[] verses;
        String displayVerseNumLabel;
        String[] ranges = versePart.split("-");
        if (ranges.length > 1) {
          // Range like "12-14" => produces verses 12,13,14
          int start = Integer.parseInt(ranges[0]);
          int end = Integer.parseInt(ranges[1]);
          // Verse numbers are zero-based and the range is inclusive: "12-14" gives 3 entries, 12,
          // 13 and 14. An end below start gives a negative size and throws.
          verses = new int[end - start + 1];
          for (int i = 0; i < verses.length; i++) {
            verses[i] = start + i;
          }
          // The label is shifted to one-based, so "12-14" shows as "13-15".
          displayVerseNumLabel = "" + (start + 1) + "-" + (end + 1);
        } else {
          // Single verse; label is shown one-based
          int verseNum = Integer.parseInt(dateArr[2]);
          verses = new int[]{verseNum};
          displayVerseNumLabel = "" + (verseNum + 1);
        }

        String title = BibleManager.getInstance(context).formatReference(book, chapter) + ":" + displayVerseNumLabel;
        waveform.setTitle(title);
        waveform.setDate(DateUtils.parseMonthDayMillis(dateStr));
        waveform.setVerseIndexes(verses);
        waveform.setBookIndex(book);
        waveform.setChapterIndex(chapter);

        verseList.add(waveform);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return verseList;
  }

  /** Copies an asset to the internal storage path if it doesn't exist, using a buffered pipe. */
  private static void copyAssetToFile(Context context, String assetName, String targetDir) {
    File path = new File(targetDir + File.separator + assetName);
    // An existing file is never replaced, so a changed asset is not picked up until the old copy
    // is deleted.
    if (path.exists()) return; // Quick exit if already copied

    if (!path.getParentFile().exists()) {
      //noinspection ResultOfMethodCallIgnored
      path.getParentFile().mkdirs();
    }

    InputStream in = null;
    FileOutputStream out = null;
    try {
      in = context.getAssets().open(assetName);
      // A failed copy deletes its partial file, so the exists check above does not keep it.
      out = new FileOutputStream(path);
      pipeStream(in, out);
    } catch (Exception e) {
      e.printStackTrace();
      //noinspection ResultOfMethodCallIgnored
      path.delete();
    } finally {
      try {
        if (in != null) in.close();
        if (out != null) out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /** Reads from in and writes to out until EOF. */
  private static void pipeStream(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1000];
    int len;
    // Stops on a read of 0 as well as on -1.
    while ((len = in.read(buffer)) > 0) {
      out.write(buffer, 0, len);
    }
  }

  /**
   * Parses quiz questions (language-aware).
   * - "reference" and "explanation" are only read for non-Portuguese data.
   */
  public static List<QuizQuestion> loadQuizzes(Context context) {
    String jsonData;
    boolean isPt = false;
    if (LanguageHelper.isPortuguese()) {
      jsonData = readDecodedAsset(context, "quiz_pt.encode");
      isPt = true;
    } else {
      jsonData = readDecodedAsset(context, "quiz.encode");
    }
    List<QuizQuestion> quizzes = new ArrayList<>();
    try {
      // One malformed question aborts the loop; questions parsed before it are still returned.
      JSONArray array = new JSONArray(jsonData);
      for (int i = 0; i < array.length(); i++) {
        QuizQuestion quiz = new QuizQuestion();
        JSONObject quizObj = array.getJSONObject(i);
        quiz.setId(quizObj.optInt("id"));
        quiz.setQuestion(quizObj.optString("title"));
        quiz.setDifficulty(quizObj.optInt("difficulty"));
        JSONArray optionsArr = quizObj.getJSONArray("options");
        // Portuguese data leaves answer and explanation unset on every question.
        if (!isPt) {
          // Only set answer/explanation for non-PT data
          quiz.setAnswer(quizObj.optString("reference"));
          quiz.setExplanation(quizObj.optString("explanation"));
        }
        List<QuizOption> options = new ArrayList<>();
        for (int j = 0; j < optionsArr.length(); j++) {
          QuizOption option = new QuizOption();
          // A missing "correct" or "value" throws and ends parsing of all remaining questions.
          option.setCorrect(optionsArr.getJSONObject(j).getInt("correct"));
          option.setValue(optionsArr.getJSONObject(j).getString("value"));
          options.add(option);
        }
        quiz.setOptions(options);
        quizzes.add(quiz);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return quizzes;
  }

  /**
   * Parses audio metadata for Bible chapters (per book).
   * Expects: [{bookIndex, chapterBeans: [...]}]
   */
  public static List<Chapter> loadAudioInfo(Context context) {
    String jsonData = readDecodedAsset(context, "audio_info.encode");
    List<Chapter> bookList = new ArrayList<>();
    try {
      JSONArray array = new JSONArray(jsonData);
      for (int i = 0; i < array.length(); i++) {
        Chapter book = new Chapter();
        JSONObject bookObj = array.getJSONObject(i);
        book.setBookIndex(bookObj.optInt("bookIndex"));
        // chapterBeans is parsed from its string form; a missing key gives an empty string, which
        // throws and stops the whole list.
        JSONArray chapterArr = new JSONArray(bookObj.optString("chapterBeans"));
        List<BaseEntry> chapters = new ArrayList<>();
        for (int t = 0; t < chapterArr.length(); t++) {
          JSONObject obj = chapterArr.getJSONObject(t);
          BaseEntry chapter = new BaseEntry();
          chapter.setAudioLength(obj.optInt("audioLength"));
          chapter.setFileSize(obj.optLong("audioSize"));
          chapter.setChapter(obj.optInt("chapterIndex"));
          chapters.add(chapter);
        }
        book.setEntries(chapters);
        bookList.add(book);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return bookList;
  }

  /**
   * Parses Portuguese audio metadata:
   * Expects: [{bookId, size, sizeStr, chapters: [{size, sizeStr, time, timeStr}, ...]}]
   */
  public static List<Lesson> loadAudioInfoPt(Context context) {
    String jsonData = readDecodedAsset(context, "audio_info_pt.encode");
    List<Lesson> bookList = new ArrayList<>();
    try {
      JSONArray array = new JSONArray(jsonData);
      for (int i = 0; i < array.length(); i++) {
        Lesson book = new Lesson();
        JSONObject bookObj = array.getJSONObject(i);
        book.setBookIndex(bookObj.optInt("bookId"));
        book.setFileSize(bookObj.optLong("size"));
        book.setFileSizeLabel(bookObj.optString("sizeStr"));
        JSONArray chapterArr = new JSONArray(bookObj.optString("chapters"));
        List<TimeRange> chapters = new ArrayList<>();
        for (int t = 0; t < chapterArr.length(); t++) {
          JSONObject obj = chapterArr.getJSONObject(t);
          TimeRange chapter = new TimeRange();
          chapter.setFileSize(obj.optLong("size"));
          chapter.setFileSizeLabel(obj.optString("sizeStr"));
          chapter.setAudioLength(obj.optLong("time"));
          chapter.setAudioLengthLabel(obj.optString("timeStr"));
          chapters.add(chapter);
        }
        book.setItems(chapters);
        bookList.add(book);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return bookList;
  }
}
