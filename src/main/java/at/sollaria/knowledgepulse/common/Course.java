/*
 * Room entity for a course: its text fields, category id, store product identifier, price,
 * completed and currently-repeated flags, and an intro media id. All state sits behind plain
 * getters and setters, and toString shows only id and title.
 */
package at.sollaria.knowledgepulse.common;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.List;

@Entity(tableName = "course")
public class Course implements Serializable {
    @PrimaryKey
    @NonNull
    private Long id = 0L;
    private String title;
    private String description;
    private String language;
    private Long categoryId;
    @NonNull
    private String productIdentifier = "";
    /**
     * A primitive, so it reads 0.0 when unset.
     */
    private double price;
    private boolean completed;
    private boolean currentlyRepeated;
    private Long introMultimediaId;
    @Ignore
    private List<Lesson> lessons;

    @NonNull public Long getId() { return id; }
    public void setId(@NonNull Long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public Long getCategoryId() { return categoryId; }
    public void setCategoryId(Long categoryId) { this.categoryId = categoryId; }
    @NonNull public String getProductIdentifier() { return productIdentifier; }
    public void setProductIdentifier(@NonNull String productIdentifier) { this.productIdentifier = productIdentifier; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public boolean isCurrentlyRepeated() { return currentlyRepeated; }
    public void setCurrentlyRepeated(boolean currentlyRepeated) { this.currentlyRepeated = currentlyRepeated; }
    public Long getIntroMultimediaId() { return introMultimediaId; }
    public void setIntroMultimediaId(Long introMultimediaId) { this.introMultimediaId = introMultimediaId; }
    public List<Lesson> getLessons() { return lessons; }
    public void setLessons(List<Lesson> lessons) { this.lessons = lessons; }

    @NonNull
    @Override
    public String toString() { return "Course{id=" + id + ", title=" + title + "}"; }
}
