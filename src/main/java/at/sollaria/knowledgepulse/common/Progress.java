/*
 * Learning progress of one lesson: strategy, completion, iteration, whether a repeat is offered,
 * test completion and result, and card counts per recall stage from not shown to finished. Lesson
 * embeds it with the progress_ prefix, so every field here is a column of the lesson table, and
 * adding or renaming one changes that table's schema. SendUnsentCardFeedbackUseCase replaces a
 * lesson's whole Progress object with the one the server returns.
 */
package at.sollaria.knowledgepulse.common;

import java.io.Serializable;

public class Progress implements Serializable {
    private String strategy;
    /**
     * A boxed Double starting at 0.0, so it is non-null unless set to null; Room gives it a
     * nullable column.
     */
    private Double completion = 0.0;
    private int iteration;
    private boolean offerRepeat;
    private int testCompletion;
    private String currentTestResult;
    /**
     * Seven counters place the cards: not shown, not learned, learned one to four times, and
     * finished.
     */
    private int numberOfCardsNotShownYet;
    private int numberOfCardsNotLearnedYet;
    private int numberOfCardsLearned1Time;
    private int numberOfCardsLearned2Times;
    private int numberOfCardsLearned3Times;
    private int numberOfCardsLearned4Times;
    private int numberOfFinishedCards;

    public String getStrategy() { return strategy; }
    public void setStrategy(String strategy) { this.strategy = strategy; }
    public Double getCompletion() { return completion; }
    public void setCompletion(Double completion) { this.completion = completion; }
    public int getIteration() { return iteration; }
    public void setIteration(int iteration) { this.iteration = iteration; }
    public boolean isOfferRepeat() { return offerRepeat; }
    public void setOfferRepeat(boolean offerRepeat) { this.offerRepeat = offerRepeat; }
    public int getTestCompletion() { return testCompletion; }
    public void setTestCompletion(int testCompletion) { this.testCompletion = testCompletion; }
    public String getCurrentTestResult() { return currentTestResult; }
    public void setCurrentTestResult(String currentTestResult) { this.currentTestResult = currentTestResult; }
    public int getNumberOfCardsNotShownYet() { return numberOfCardsNotShownYet; }
    public void setNumberOfCardsNotShownYet(int n) { numberOfCardsNotShownYet = n; }
    public int getNumberOfCardsNotLearnedYet() { return numberOfCardsNotLearnedYet; }
    public void setNumberOfCardsNotLearnedYet(int n) { numberOfCardsNotLearnedYet = n; }
    public int getNumberOfCardsLearned1Time() { return numberOfCardsLearned1Time; }
    public void setNumberOfCardsLearned1Time(int n) { numberOfCardsLearned1Time = n; }
    public int getNumberOfCardsLearned2Times() { return numberOfCardsLearned2Times; }
    public void setNumberOfCardsLearned2Times(int n) { numberOfCardsLearned2Times = n; }
    public int getNumberOfCardsLearned3Times() { return numberOfCardsLearned3Times; }
    public void setNumberOfCardsLearned3Times(int n) { numberOfCardsLearned3Times = n; }
    public int getNumberOfCardsLearned4Times() { return numberOfCardsLearned4Times; }
    public void setNumberOfCardsLearned4Times(int n) { numberOfCardsLearned4Times = n; }
    public int getNumberOfFinishedCards() { return numberOfFinishedCards; }
    public void setNumberOfFinishedCards(int n) { numberOfFinishedCards = n; }

    @Override
    public String toString() {
        // Shows only strategy, completion, iteration and test result, so the card counters never
        // appear in this string.
        return "Progress{strategy=" + strategy + ", completion=" + completion + ", iteration=" + iteration
                + ", testResult=" + currentTestResult + "}";
    }
}
