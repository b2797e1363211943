package app.exhibition;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Link and header image of a More entry. */
public class MoreLink implements Serializable {

    @SerializedName("url")
    private String url;

    @SerializedName("image_url")
    private String imageUrl;

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
