/*
 * Room entity for a lesson of a course, with its learning strategy, repeat count, time limit,
 * threshold and progress. Progress is @Embedded with the prefix progress_, so each Progress field
 * becomes a column of the lesson table, for example progress_completion. The cards list is
 * @Ignore, is kept only in memory and starts empty.
 */
package at.sollaria.knowledgepulse.common;

import androidx.annotation.NonNull;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Entity(tableName = "lesson")
public class Lesson implements Serializable {
    /**
     * getNumberOfRecalls compares this case-sensitively, so "test" would not match.
     */
    public static final String STRATEGY_TEST = "TEST";

    @PrimaryKey
    @NonNull
    private Long id = 0L;
    private Long courseId;
    private String title;
    private int position;
    private String strategy;
    /**
     * Stored as its own column, separate from strategy; getNumberOfRecalls reads only the strategy
     * string.
     */
    private boolean testStrategy;
    private int numberOfRepeats;
    private long timeLimit;
    private int threshold;
    @Embedded(prefix = "progress_")
    private Progress progress;
    @Ignore
    @NonNull
    private List<Card> cards = new ArrayList<>();

    /** Recall boxes a card passes before it is finished: "RECALLS_n" gives n, a test gives 1. */
    public static int getNumberOfRecalls(String strategy) {
        if (strategy == null) return 0;
        if (STRATEGY_TEST.equals(strategy)) return 1;
        try {
            // Parses the text after the last underscore: "RECALLS_3" gives 3. With no underscore,
            // lastIndexOf is -1, so the whole string is parsed and "5" gives 5.
            return Integer.parseInt(strategy.substring(strategy.lastIndexOf('_') + 1));
        } catch (RuntimeException e) {
            // A non-numeric or empty tail, as in "RECALLS_X" or "RECALLS_", throws
            // NumberFormatException and ends here with 0, the same result as a null strategy.
            return 0;
        }
    }

    @NonNull public Long getId() { return id; }
    public void setId(@NonNull Long id) { this.id = id; }
    public Long getCourseId() { return courseId; }
    public void setCourseId(Long courseId) { this.courseId = courseId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public String getStrategy() { return strategy; }
    public void setStrategy(String strategy) { this.strategy = strategy; }
    public boolean isTestStrategy() { return testStrategy; }
    public void setTestStrategy(boolean testStrategy) { this.testStrategy = testStrategy; }
    public int getNumberOfRepeats() { return numberOfRepeats; }
    public void setNumberOfRepeats(int numberOfRepeats) { this.numberOfRepeats = numberOfRepeats; }
    public long getTimeLimit() { return timeLimit; }
    public void setTimeLimit(long timeLimit) { this.timeLimit = timeLimit; }
    public int getThreshold() { return threshold; }
    public void setThreshold(int threshold) { this.threshold = threshold; }
    public Progress getProgress() { return progress; }
    public void setProgress(Progress progress) { this.progress = progress; }
    @NonNull public List<Card> getCards() { return cards; }
    public void setCards(@NonNull List<Card> cards) { this.cards = cards; }

    @NonNull
    @Override
    public String toString() { return "Lesson{id=" + id + ", title=" + title + "}"; }
}
