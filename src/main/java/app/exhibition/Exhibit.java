/*
 * Holds one exhibit as Gson reads it from the content's exhibits array, plus four transient fields
 * for list display that are filled only through setters after parsing. Many getters are aliases
 * over a single field: three return the id and three more return the title. Because the aliases
 * share a field, setTitle changes every title getter at once. Lists are returned as stored, not
 * copied.
 */
package app.exhibition;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Exhibit from the content, with the list state (group header, section, type, tag) that ContentManager sets on it. */
public class Exhibit {

    /**
     * Boxed, so it stays null when the key is missing; getId, getExhibitId and getSystemId all
     * return this value.
     */
    @SerializedName("system_id")
    private Long systemId;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("short_description")
    private String shortDescription;

    @SerializedName("transcript")
    private String transcript;

    @SerializedName("audio")
    private String audio;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("images")
    private List<String> images;

    @SerializedName("media")
    private List<Media> media;

    /**
     * A primitive, so a missing key reads as 0 rather than null.
     */
    @SerializedName("category_id")
    private int categoryId;

    @SerializedName("category_ids")
    private List<Integer> categoryIds;

    @SerializedName("tag_names")
    private List<String> tagNames;

    /**
     * A missing key reads as 0, the same as a real rank of 0.
     */
    @SerializedName("rank")
    private int rank;

    @SerializedName("audio_guide_code")
    private int audioGuideCode;

    @SerializedName("museum_number")
    private String museumNumber;

    @SerializedName("permanent_name")
    private String permanentName;

    @SerializedName("dates")
    private String dates;

    @SerializedName("years")
    private String years;

    /**
     * Gson skips transient fields, so after parsing these start as false or null and hold only
     * what the setters later put in them.
     */
    private transient boolean groupHeader;
    private transient String sectionName;
    private transient String typeId;
    private transient String tagName;

    public Long getId() {
        return systemId;
    }

    public Long getExhibitId() {
        return systemId;
    }

    public Long getSystemId() {
        return systemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * getName, getTrackingName and getDateHeader all return the title, so setTitle changes all
     * three.
     */
    public String getName() {
        return title;
    }

    public String getTrackingName() {
        return title;
    }

    public String getDateHeader() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getTranscript() {
        return transcript;
    }

    public String getAudioSource() {
        return audio;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Same list object as getImages.
     */
    public List<String> getImageIds() {
        return images;
    }

    public List<Media> getMedia() {
        return media;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public List<Integer> getCategoryIds() {
        return categoryIds;
    }

    public List<String> getTagNames() {
        return tagNames;
    }

    public int getRank() {
        return rank;
    }

    public int getAudioGuideCode() {
        return audioGuideCode;
    }

    public String getMuseumNumber() {
        return museumNumber;
    }

    public String getPermanentName() {
        return permanentName;
    }

    public String getDates() {
        return dates;
    }

    public String getYears() {
        return years;
    }

    public boolean isGroupHeader() {
        return groupHeader;
    }

    public void setGroupHeader(boolean groupHeader) {
        this.groupHeader = groupHeader;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * The sort key is the value stored by setTagName, and it is null until that setter runs.
     */
    public String getSortKey() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
