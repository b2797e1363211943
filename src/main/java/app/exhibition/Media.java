package app.exhibition;

import com.google.gson.annotations.SerializedName;

/**
 * One media file of an exhibit, shown in the gallery and shared.
 */
public class Media {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
