/*
 * Records one answered task, with its text in styled or plain form, the user's answer, the right
 * answer and whether decimal mode was on. It also turns the right answer into display text.
 */
package app.training;

import android.text.SpannableString;

import app.storage.Formats;

import java.io.Serializable;

public class TaskResult implements Serializable {

    /**
     * Marked transient, so Java serialization drops the styled text and a deserialized result
     * holds null here; only simpleTaskText survives.
     */
    public transient SpannableString spannableTaskText;
    public String simpleTaskText;
    public double userAnswer;
    public double rightAnswer;
    private boolean decimalMode;

    /**
     * Each constructor fills one of the two text fields and leaves the other null, so a reader has
     * to check which form is present.
     */
    public TaskResult(SpannableString spannableTaskText, double userAnswer, double rightAnswer,
                      boolean decimalMode) {
        this.spannableTaskText = spannableTaskText;
        this.userAnswer = userAnswer;
        this.rightAnswer = rightAnswer;
        this.decimalMode = decimalMode;
    }

    public TaskResult(String simpleTaskText, double userAnswer, double rightAnswer,
                      boolean decimalMode) {
        this.simpleTaskText = simpleTaskText;
        this.userAnswer = userAnswer;
        this.rightAnswer = rightAnswer;
        this.decimalMode = decimalMode;
    }

    public TaskResult() {
    }

    public double getRightAnswer() {
        return rightAnswer;
    }

    public String getRightAnswerString() {
        // Decimal mode formats through Formats.decimalFormat. Otherwise the cast to int truncates
        // toward zero, so 7.9 prints as "7" and -2.5 as "-2".
        return isDecimalMode() ? Formats.decimalFormat.format(getRightAnswer()) : Integer.toString((int)
                getRightAnswer());
    }

    public String getSimpleTaskText() {
        return simpleTaskText;
    }

    public SpannableString getSpannableTaskText() {
        return spannableTaskText;
    }

    public double getUserAnswer() {
        return userAnswer;
    }

    public boolean isDecimalMode() {
        return decimalMode;
    }

    public boolean isRightAnswer() {
        // Uses exact double comparison, so any difference between the two answers, however small,
        // counts as wrong.
        return rightAnswer == userAnswer;
    }

    public void setDecimalMode(boolean decimalMode) {
        this.decimalMode = decimalMode;
    }

    public void setSimpleTaskText(String simpleTaskText) {
        this.simpleTaskText = simpleTaskText;
    }

    public void setSpannableTaskText(SpannableString spannableTaskText) {
        this.spannableTaskText = spannableTaskText;
    }
}
