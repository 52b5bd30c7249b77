package com.selravel.quiz.progress;

import android.text.TextUtils;

import com.selravel.utils.prefs.SharedPrefs;

// Stored status values: 0 unanswered, 1 right, 2 wrong.
public class QuizStatus {

    /**
     * A single flag shared by all positions and chapters, cleared by resetStatus.
     */
    public static boolean isAnswered() {
        return SharedPrefs.getInstance().getBoolean("quiz_is_answered", false);
    }

    /**
     * An empty or null chapter uses "quiz_status_" + position; otherwise chapter and position are
     * joined with no separator, so chapter "a1" position 2 and chapter "a" position 12 share the
     * key "quiz_statusa12".
     */
    public static boolean isUnanswered(int position,String chapter) {
        return (TextUtils.isEmpty(chapter)?SharedPrefs.getInstance().getInt("quiz_status_" + position, 0):SharedPrefs.getInstance().getInt("quiz_status"+chapter + position, 0)) == 0;
    }

    public static boolean isRight(int position,String chapter) {
        return (TextUtils.isEmpty(chapter)?SharedPrefs.getInstance().getInt("quiz_status_" + position, 0):SharedPrefs.getInstance().getInt("quiz_status"+chapter + position, 0)) == 1;
    }

    public static boolean isWrong(int position,String chapter) {
        return (TextUtils.isEmpty(chapter)?SharedPrefs.getInstance().getInt("quiz_status_" + position, 0):SharedPrefs.getInstance().getInt("quiz_status"+chapter + position, 0)) == 2;
    }

    /**
     * Clearing any one position also clears the shared answered flag.
     */
    public static void resetStatus(int position,String chapter) {
        if(TextUtils.isEmpty(chapter)) SharedPrefs.getInstance().putInt("quiz_status_" + position, 0);
            else SharedPrefs.getInstance().putInt("quiz_status" + chapter + position, 0);
        SharedPrefs.getInstance().putBoolean("quiz_is_answered",false);
    }
    /**
     * markRight and markWrong leave the answered flag alone.
     */
    public static void markRight(int position,String chapter) {

        if(TextUtils.isEmpty(chapter)) SharedPrefs.getInstance().putInt("quiz_status_" + position, 1);
        else SharedPrefs.getInstance().putInt("quiz_status" + chapter + position, 1);
    }

    public static void markWrong(int position,String chapter) {

        if(TextUtils.isEmpty(chapter)) SharedPrefs.getInstance().putInt("quiz_status_" + position, 2);
        else SharedPrefs.getInstance().putInt("quiz_status" + chapter + position, 2);
    }
}
