/*
 * A plain holder filled through its setters. Every field is null until set, and only the question
 * and the answer can be read back.
 */
package app.model;

/**
 * One entry of the FAQ or about-us list: its label ("Q1"...), question and answer.
 */
public class QuestionItem {
    private String label;
    private String question;
    private String answer;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
