/*
 * Holds one exhibition as Gson parses it from the JSON keys named in the SerializedName
 * annotations, and exposes it through getters plus a few derived values: a localized type label, a
 * comma-joined social media line and an uppercase title with a fallback. The numeric type id
 * drives both getTypeName and isPermanent.
 */
package app.exhibition;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.torvatec.museum.us.R;

import java.util.List;
import java.util.Locale;

public class Exhibition {

    @SerializedName("title_uppercase")
    private String titleUppercase;

    @SerializedName("description")
    private String description;

    @SerializedName("teaser_image")
    private String teaserImage;

    @SerializedName("content_image")
    private String contentImage;

    @SerializedName("start_date")
    private String startDate;

    @SerializedName("end_date")
    private String endDate;

    @SerializedName("system_id")
    private Long systemId;

    @SerializedName("type_id")
    private int typeId;

    @SerializedName("social_media")
    private List<String> socialMedia;

    @SerializedName("title")
    private String title;

    @SerializedName("exhibits")
    private List<Long> exhibits;

    public String getContentImage() {
        return contentImage;
    }

    public String getDescription() {
        return description;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * @param context Application Context
     * @return Exhibition type string (e.g.: [Permanent Exhibition].
     */
    public String getTypeName(Context context) {
        // Ids 1, 2 and 3 map to the temporary, special and permanent labels from the context's
        // resources; any other id, including the default 0 when the JSON has no type_id, yields an
        // empty string.
        switch (getTypeId()) {
            case 1:
                return context.getString(R.string.temporary_exhibition);

            case 2:
                return context.getString(R.string.special_exhibition);

            case 3:
                return context.getString(R.string.permanent_exhibition);

            default:
                return "";
        }
    }

    public List<Long> getExhibits() {
        return exhibits;
    }

    public String getSocialMediaText() {
        // Joins the entries with a comma and a space, so ["a", "b"] becomes "a, b"; an empty list
        // gives an empty string.
        return TextUtils.join(", ", socialMedia.toArray());
    }

    public String getStartDate() {
        return startDate;
    }

    public Long getSystemId() {
        return systemId;
    }

    public String getTeaserImage() {
        return teaserImage;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Gets the exhibition title.
     * Returns the build-in uppercase string, if it is empty returns title.toUpperCase() instead.
     *
     * @return Exhibition title in uppercase.
     */
    public String getTitleUppercase() {
        // A null value counts as empty too; the fallback uses the device's default locale, so the
        // casing follows that locale's rules.
        if (titleUppercase == null || titleUppercase.isEmpty()) {
            return title.toUpperCase(Locale.getDefault());
        }
        return titleUppercase;
    }

    public int getTypeId() {
        return typeId;
    }

    public boolean isPermanent() {
        // Type 3 is the same id that getTypeName labels as a permanent exhibition.
        return getTypeId() == 3;
    }
}
