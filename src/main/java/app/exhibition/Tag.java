/*
 * Holds one tag as Gson reads it. getName and getTitle both return name, and getImage and
 * getImageUrl both return image.
 */
package app.exhibition;

import com.google.gson.annotations.SerializedName;

/** A tag; exhibits list the ids of their tags in category_ids. */
public class Tag {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("image")
    private String image;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return image;
    }
}
