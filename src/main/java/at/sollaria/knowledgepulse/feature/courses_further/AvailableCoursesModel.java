/*
 * ViewModel shared by the further-courses screens. It fetches the subscribable courses once and
 * replays them to every subscriber, and derives intro media from that list. It also holds LiveData
 * for the selection and for the language and category maps that the screen fills in.
 * buildCurrentMaps combines languages, languageCoursesMap, categoriesMap and selectedLanguageIndex
 * into currentCategories and currentCategoryCoursesMap, so those inputs must be set first. It uses
 * setValue, so it must run on the main thread.
 */
package at.sollaria.knowledgepulse.feature.courses_further;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import at.sollaria.knowledgepulse.business.api.ApiBuilder;
import at.sollaria.knowledgepulse.business.api.CourseApi;
import at.sollaria.knowledgepulse.common.Category;
import at.sollaria.knowledgepulse.common.Course;
import at.sollaria.knowledgepulse.common.Multimedia;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import org.koin.java.KoinJavaComponent;


/**
 * Java, because the screen sets the maps with other generic forms than the fragments observe.
 * Holds the courses the user can still subscribe to and the selection of the further-courses screens.
 */
public class AvailableCoursesModel extends ViewModel {
    /**
     * cache() runs the blocking API call once, on the first subscription, and replays the list (or
     * its error) to later subscribers; the call is not repeated while this model lives.
     */
    private final Observable<List<Course>> availableCourses = Observable
            .fromCallable(() -> courseApi().getAvailableCourses().blockingGet())
            .subscribeOn(Schedulers.io())
            .cache();

    private final MutableLiveData<Integer> selectedLanguageIndex = new MutableLiveData<>();
    private final MutableLiveData<Category> selectedCategory = new MutableLiveData<>();
    private final MutableLiveData<Course> selectedCourse = new MutableLiveData<>();
    private final MutableLiveData<NeoAvailableCoursesScreen.IABHelperState> state = new MutableLiveData<>();
    private final MutableLiveData<List<String>> languages = new MutableLiveData<>();
    private final MutableLiveData<Map<Long, Category>> categoriesMap = new MutableLiveData<>();
    private final MutableLiveData<Map<Long, List<Course>>> categoryCoursesMap = new MutableLiveData<>();
    private final MutableLiveData<Map<String, List<Course>>> languageCoursesMap = new MutableLiveData<>();
    private final MutableLiveData<Boolean> hasCategories = new MutableLiveData<>();
    private final MutableLiveData<List<Category>> currentCategories = new MutableLiveData<>();
    private final MutableLiveData<Map<Long, List<Course>>> currentCategoryCoursesMap = new MutableLiveData<>();

    private static CourseApi courseApi() {
        return KoinJavaComponent.get(ApiBuilder.class).buildApi(CourseApi.class);
    }

    /** A fresh, modifiable list per subscriber, delivered on the main thread. */
    public Observable<List<Course>> getFilteredAvailableCourses() {
        // Copying for each subscriber keeps a caller that sorts or filters its list from changing
        // the cached list shared with others.
        return availableCourses.map(courses -> (List<Course>) new ArrayList<>(courses)).observeOn(AndroidSchedulers.mainThread());
    }

    /** The introduction media (metadata) of the available courses. */
    public Observable<List<Multimedia>> getMultimedias() {
        // Switches to the io scheduler because each media lookup below blocks on the network.
        return availableCourses.observeOn(Schedulers.io()).map(courses -> {
            List<Multimedia> result = new ArrayList<>();
            for (Course course : courses) {
                // Courses without intro media are skipped, so the result can be shorter than the
                // course list.
                if (course.getIntroMultimediaId() == null) continue;
                try {
                    result.add(courseApi().getMultimedia(course.getIntroMultimediaId()).blockingGet());
                } catch (RuntimeException e) {
                    Timber.w(e, "No intro media for %s", course);
                }
            }
            return result;
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /** Categories and category contents for the selected language; courses without a known category go to the "uncategorized" one. */
    public void buildCurrentMaps() {
        List<String> languageList = languages.getValue();
        Map<String, List<Course>> byLanguage = languageCoursesMap.getValue();
        Map<Long, Category> categories = categoriesMap.getValue();
        // Returns without touching the current maps until the screen has set languages and both
        // maps; an empty language list also leaves them as they were.
        if (languageList == null || languageList.isEmpty() || byLanguage == null || categories == null) return;
        Integer index = selectedLanguageIndex.getValue();
        // An unset or out-of-range index falls back to the first language, e.g. index 3 with two
        // languages picks languages[0].
        List<Course> courses = byLanguage.get(languageList.get(index == null || index < 0 || index >= languageList.size() ? 0 : index));
        Map<Long, List<Course>> byCategory = new LinkedHashMap<>();
        if (courses != null) {
            for (Course course : courses) {
                Long id = course.getCategoryId();
                if (id == null || !categories.containsKey(id)) id = NeoAvailableCoursesScreen.NULL_CATEGORY_ID;
                if (!byCategory.containsKey(id)) byCategory.put(id, new ArrayList<>());
                byCategory.get(id).add(course);
            }
        }
        // Removing and putting the group back moves the uncategorized group to the end of the
        // LinkedHashMap. The other categories keep the order of their first course, e.g. courses
        // in categories 5, NULL, 2 give 5, 2, NULL.
        List<Course> uncategorized = byCategory.remove(NeoAvailableCoursesScreen.NULL_CATEGORY_ID);
        if (uncategorized != null) byCategory.put(NeoAvailableCoursesScreen.NULL_CATEGORY_ID, uncategorized);
        List<Category> current = new ArrayList<>();
        // currentCategories lines up index by index with the map's key order; the uncategorized
        // entry is whatever categoriesMap holds for NULL_CATEGORY_ID, which is null when that map
        // has no such entry.
        for (Long id : byCategory.keySet()) current.add(categories.get(id));
        // The map is set before the list, so an observer of currentCategories that reads the map
        // sees the matching one.
        currentCategoryCoursesMap.setValue(byCategory);
        currentCategories.setValue(current);
    }

    public MutableLiveData<Integer> getSelectedLanguageIndex() { return selectedLanguageIndex; }

    public MutableLiveData<Category> getSelectedCategory() { return selectedCategory; }

    public MutableLiveData<Course> getSelectedCourse() { return selectedCourse; }

    public MutableLiveData<NeoAvailableCoursesScreen.IABHelperState> getState() { return state; }

    public MutableLiveData<List<String>> getLanguages() { return languages; }

    public MutableLiveData<Map<Long, Category>> getCategoriesMap() { return categoriesMap; }

    public MutableLiveData<Map<Long, List<Course>>> getCategoryCoursesMap() { return categoryCoursesMap; }

    public MutableLiveData<Map<String, List<Course>>> getLanguageCoursesMap() { return languageCoursesMap; }

    public MutableLiveData<Boolean> getHasCategories() { return hasCategories; }

    public LiveData<List<Category>> getCurrentCategories() { return currentCategories; }

    public LiveData<Map<Long, List<Course>>> getCurrentCategoryCoursesMap() { return currentCategoryCoursesMap; }
}
