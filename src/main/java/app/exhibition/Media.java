package app.exhibition;

import com.google.gson.annotations.SerializedName;

/** A media file of an exhibit. */
public class Media {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
