package com.selravel.quiz.progress;

import android.text.TextUtils;

import com.selravel.utils.prefs.SharedPrefs;

// Stored status values: 0 unanswered, 1 right, 2 wrong.
public class QuizStatus {

    /**
     * A single flag shared by all questions and languages, cleared by resetStatus.
     */
    public static boolean isAnswered() {
        return SharedPrefs.getInstance().getBoolean("quiz_is_answered", false);
    }

    /**
     * An empty or null language uses "quiz_status_" + quizId; otherwise language and quizId are
     * joined with no separator, so language "a1" quizId 2 and language "a" quizId 12 share the
     * key "quiz_statusa12".
     */
    public static boolean isUnanswered(int quizId,String language) {
        return (TextUtils.isEmpty(language)?SharedPrefs.getInstance().getInt("quiz_status_" + quizId, 0):SharedPrefs.getInstance().getInt("quiz_status"+language + quizId, 0)) == 0;
    }

    public static boolean isRight(int quizId,String language) {
        return (TextUtils.isEmpty(language)?SharedPrefs.getInstance().getInt("quiz_status_" + quizId, 0):SharedPrefs.getInstance().getInt("quiz_status"+language + quizId, 0)) == 1;
    }

    public static boolean isWrong(int quizId,String language) {
        return (TextUtils.isEmpty(language)?SharedPrefs.getInstance().getInt("quiz_status_" + quizId, 0):SharedPrefs.getInstance().getInt("quiz_status"+language + quizId, 0)) == 2;
    }

    /**
     * Clearing any one question also clears the shared answered flag.
     */
    public static void resetStatus(int quizId,String language) {
        if(TextUtils.isEmpty(language)) SharedPrefs.getInstance().putInt("quiz_status_" + quizId, 0);
            else SharedPrefs.getInstance().putInt("quiz_status" + language + quizId, 0);
        SharedPrefs.getInstance().putBoolean("quiz_is_answered",false);
    }
    /**
     * markRight and markWrong leave the answered flag alone.
     */
    public static void markRight(int quizId,String language) {

        if(TextUtils.isEmpty(language)) SharedPrefs.getInstance().putInt("quiz_status_" + quizId, 1);
        else SharedPrefs.getInstance().putInt("quiz_status" + language + quizId, 1);
    }

    public static void markWrong(int quizId,String language) {

        if(TextUtils.isEmpty(language)) SharedPrefs.getInstance().putInt("quiz_status_" + quizId, 2);
        else SharedPrefs.getInstance().putInt("quiz_status" + language + quizId, 2);
    }
}
