/*
 * Holds the whole content document as Gson maps it from its JSON keys: exhibitions, exhibits,
 * categories, tags, news, general and museum info. Each getter returns the stored field itself, so
 * callers share the lists rather than getting copies. A key missing from the JSON leaves its field
 * null, and these getters pass that null on.
 */
package app.exhibition;

import com.google.gson.annotations.SerializedName;
import com.torvatec.museum.datalayer.model.General;
import com.torvatec.museum.datalayer.model.MuseumInfo;

import java.util.List;

/** The content document; its news items are the tours, the featured ones are the highlights. */
public class Content {

    @SerializedName("exhibitions")
    private List<Exhibition> exhibitions;

    @SerializedName("exhibits")
    private List<Exhibit> exhibits;

    @SerializedName("categories")
    private List<Category> categories;

    @SerializedName("tags")
    private List<Tag> tags;

    @SerializedName("news")
    private List<Tour> news;

    @SerializedName("general")
    private General general;

    @SerializedName("museum_info")
    private MuseumInfo museumInfo;

    public List<Exhibition> getExhibitions() {
        return exhibitions;
    }

    public List<Exhibit> getExhibits() {
        return exhibits;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public List<Tour> getNews() {
        return news;
    }

    /**
     * Returns the very same list object as getNews, so a change made through one getter shows
     * through the other.
     */
    public List<Tour> getTours() {
        return news;
    }

    public General getGeneral() {
        return general;
    }

    public MuseumInfo getMuseumInfo() {
        return museumInfo;
    }
}
