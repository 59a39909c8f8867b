/*
 * Stores a generated task text with its integer answer, an optional decimal answer and a score,
 * linked to a content id. decimalAnswer is a boxed Double, so it can be null where no decimal
 * answer exists. No constructor sets id, which stays zero until setId is called.
 */
package app.training;

import java.io.Serializable;

public class TaskAnswer implements Serializable {

    private int id;
    private int contentId;
    private String task;
    private int answer;
    private int score;
    private Double decimalAnswer;

    public TaskAnswer() {
    }

    /**
     * The arguments put decimalAnswer before score, which differs from the field order.
     */
    public TaskAnswer(int contentId, String task, int answer, Double decimalAnswer, int score) {
        this.contentId = contentId;
        this.task = task;
        this.answer = answer;
        this.decimalAnswer = decimalAnswer;
        this.score = score;
    }

    public int getAnswer() {
        return answer;
    }

    public int getContentId() {
        return contentId;
    }

    public Double getDecimalAnswer() {
        return decimalAnswer;
    }

    public int getId() {
        return id;
    }

    public int getScore() {
        return score;
    }

    public String getTask() {
        return task;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setDecimalAnswer(Double decimalAnswer) {
        this.decimalAnswer = decimalAnswer;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTask(String task) {
        this.task = task;
    }
}
