/*
 * One answer choice of a quiz question, holding its display text and an int field named correct;
 * toString prints both under the label QuizOptionsBean.
 */
package com.selravel.quiz.model;

public class QuizOption {

    private int correct;
    private String value;

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "QuizOptionsBean{" +
                "correct=" + correct +
                ", value='" + value + '\'' +
                '}';
    }
}
