/*
 * Holds one question's server data, the user's answer and many screen-state flags. setUserAnswer
 * is the only setter that changes two fields: it derives answered from the answer text. Each other
 * flag has its own setter, or collect and cancelCollect. isCompleted and getAnswerRecord read the
 * answer to check progress and to build the record sent to the server.
 */
package com.jallevo.app.qqk.crypto;

import com.jallevo.app.qqk.network.ExerciseAnswerModel;

import java.util.ArrayList;

/**
 * 一道题：题干、选项（依次为 A、B、C…）、正确答案、解析，以及用户的作答与显示状态。
 */
public class ExerciseQuestion {

    private String id = "";
    private String title = "";
    private ArrayList<String> options = new ArrayList<>();
    private String answer = "";
    private String analysis = "";
    /**
     * Unlike the other strings, this defaults to null rather than "".
     */
    private String knowledgePoint;
    /**
     * Starts empty, which matches answered starting false.
     */
    private String userAnswer = "";
    private boolean answered;
    private boolean correct;
    /**
     * Changed only by collect and cancelCollect; starts false.
     */
    private boolean collected;
    private boolean parseShown;
    private boolean answerShown;
    private boolean optionsShown;
    private boolean visible;
    private boolean selectable;
    private boolean initialized;
    private boolean examMode;
    private boolean editable;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnalysis() {
        return analysis;
    }

    public String getKnowledgePoint() {
        return knowledgePoint;
    }

    public void setKnowledgePoint(String knowledgePoint) {
        this.knowledgePoint = knowledgePoint;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    /** 作答；清空答案即回到未作答 */
    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
        // A null answer throws here, because isEmpty is called on it.
        this.answered = !userAnswer.isEmpty();
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        // Sets the flag without touching userAnswer, so the two can disagree.
        this.answered = answered;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    /** 答对后自动进入下一题，答错则留下看解析 */
    public boolean isAutoNext() {
        // Returns the same value as isCorrect; there is no separate auto-next field.
        return correct;
    }

    public boolean isCollected() {
        return collected;
    }

    public void collect() {
        collected = true;
    }

    public void cancelCollect() {
        collected = false;
    }

    public boolean isParseShown() {
        return parseShown;
    }

    public void setParseShown(boolean parseShown) {
        this.parseShown = parseShown;
    }

    public boolean isAnswerShown() {
        return answerShown;
    }

    public void setAnswerShown(boolean answerShown) {
        this.answerShown = answerShown;
    }

    public boolean isOptionsShown() {
        return optionsShown;
    }

    public void setOptionsShown(boolean optionsShown) {
        this.optionsShown = optionsShown;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /** 模考中的题：交卷前可以改答案 */
    public boolean isExamMode() {
        return examMode;
    }

    public void setExamMode(boolean examMode) {
        this.examMode = examMode;
    }

    /** 作答后还可以改答案 */
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** 答完了：选的选项与正确答案一样多 */
    public boolean isCompleted() {
        // Compares only lengths. With answer "AC", "B" is incomplete, and "AB" counts as complete
        // even though it is wrong.
        return answered && userAnswer.length() == answer.length();
    }

    /** 交给服务器的作答记录；未作答的题答案为空 */
    public ExerciseAnswerModel getAnswerRecord() {
        // Builds a new record on each call from the current userAnswer and id.
        return new ExerciseAnswerModel(userAnswer, id);
    }
}
