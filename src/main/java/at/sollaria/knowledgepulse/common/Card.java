/*
 * Room entity for a learning card: its type, question, optional title and media id, recall count
 * and answers. answers is @Ignore, so Room neither stores nor loads it, and a card read from the
 * database has an empty list until setAnswers is called.
 */
package at.sollaria.knowledgepulse.common;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Entity(tableName = "card")
public class Card implements Serializable {
    @PrimaryKey
    @NonNull
    private Long id = 0L;
    private Long lessonId;
    @NonNull
    private String type = "";
    private String title;
    @NonNull
    private String question = "";
    private Long multimediaId;
    /**
     * A primitive int, so it is 0 on a new card.
     */
    private int recallCount;
    @Ignore
    @NonNull
    private List<Answer> answers = new ArrayList<>();

    /**
     * Shuffles the list in place; getAnswers returns this same list, so anyone holding it sees the
     * new order.
     */
    public void shuffleAnswers() { Collections.shuffle(answers); }

    /**
     * Debug line that, unlike toString, shows the recall count and the number of answers but not
     * the title.
     */
    public String statusInfo() { return "Card " + id + " type=" + type + " recallCount=" + recallCount + " answers=" + answers.size(); }

    @NonNull public Long getId() { return id; }
    public void setId(@NonNull Long id) { this.id = id; }
    public Long getLessonId() { return lessonId; }
    public void setLessonId(Long lessonId) { this.lessonId = lessonId; }
    @NonNull public String getType() { return type; }
    public void setType(@NonNull String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    @NonNull public String getQuestion() { return question; }
    public void setQuestion(@NonNull String question) { this.question = question; }
    public Long getMultimediaId() { return multimediaId; }
    public void setMultimediaId(Long multimediaId) { this.multimediaId = multimediaId; }
    public int getRecallCount() { return recallCount; }
    public void setRecallCount(int recallCount) { this.recallCount = recallCount; }
    @NonNull public List<Answer> getAnswers() { return answers; }
    public void setAnswers(@NonNull List<Answer> answers) { this.answers = answers; }

    @NonNull
    @Override
    public String toString() { return "Card{id=" + id + ", type=" + type + ", title=" + title + "}"; }
}
