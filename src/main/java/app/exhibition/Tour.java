/*
 * Holds one news item, or tour, as Gson reads it from the content's news array. It also writes
 * itself to a Parcel and reads itself back, field by field in a fixed order. Several getters are
 * aliases: three return the title and two return the image list. Durations are kept as separate
 * hour and minute counts for display.
 */
package app.exhibition;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A news item (tour) from the content; Parcelable for the news detail's arguments. */
public class Tour implements Parcelable {

    /**
     * Boxed Long; the parcel code carries it with writeValue and readValue, so a null id survives
     * the round trip.
     */
    @SerializedName("id")
    private Long id;

    @SerializedName("title")
    private String title;

    @SerializedName("date")
    private String date;

    @SerializedName("source")
    private String source;

    @SerializedName("description")
    private String description;

    @SerializedName("link")
    private String link;

    @SerializedName("images")
    private List<String> images;

    @SerializedName("start_date")
    private String startDate;

    @SerializedName("end_date")
    private String endDate;

    /**
     * Hours and minutes are separate, e.g. 1 and 30 for an hour and a half. Missing keys read as
     * 0. DurationFormatter.format takes them in the order (minutes, hours).
     */
    @SerializedName("duration_hours")
    private int durationHours;

    @SerializedName("duration_minutes")
    private int durationMinutes;

    /**
     * A missing key reads as false.
     */
    @SerializedName("featured")
    private boolean featured;

    public static final Creator<Tour> CREATOR = new Creator<Tour>() {
        @Override
        public Tour createFromParcel(Parcel in) {
            return new Tour(in);
        }

        @Override
        public Tour[] newArray(int size) {
            return new Tour[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them; any change to one method must be
     * mirrored in the other.
     */
    private Tour(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        date = in.readString();
        source = in.readString();
        description = in.readString();
        link = in.readString();
        // readStringList fills an existing list, so a fresh ArrayList is made first and the
        // restored tour owns its own list.
        images = new ArrayList<>();
        in.readStringList(images);
        startDate = in.readString();
        endDate = in.readString();
        durationHours = in.readInt();
        durationMinutes = in.readInt();
        // The flag travels as an int, where nonzero means true.
        featured = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(source);
        dest.writeString(description);
        dest.writeString(link);
        dest.writeStringList(images);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeInt(durationHours);
        dest.writeInt(durationMinutes);
        dest.writeInt(featured ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    /**
     * getName and getArticleTitle are aliases for the title.
     */
    public String getArticleTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getSource() {
        return source;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Same list object as getImages.
     */
    public List<String> getImageUrls() {
        return images;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getDurationHours() {
        return durationHours;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public boolean isFeatured() {
        return featured;
    }
}
