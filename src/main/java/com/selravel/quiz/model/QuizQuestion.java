/*
 * Plain data holder for one quiz question: id, question text, answer, explanation, difficulty and
 * its options. The overview screen uses the id together with a language code to read stored answer
 * status, and uses the difficulty to choose a level list, where any value outside 2 to 5 counts as
 * level 1.
 */
package com.selravel.quiz.model;

import java.util.List;

public class QuizQuestion {

    private String answer;
    private String explanation;
    private String question;
    private int id;
    private int difficulty;
    /**
     * setOptions stores the given list as is, so later changes the caller makes to that list show
     * through getOptions.
     */
    private List<QuizOption> options;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setOptions(List<QuizOption> options) {
        this.options = options;
    }

    public String getQuestion() {
        return question;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public List<QuizOption> getOptions() {
        return options;
    }

    public String getAnswer() {
        return answer;
    }

    public String getExplanation() {
        return explanation;
    }
}
