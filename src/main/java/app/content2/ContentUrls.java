package app.content2;

import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.us.R;

public class ContentUrls {

    /**
     * @return content URL to load data from
     */
    public static String getContentUrl() {
        // Always reads the production URL resource.
        return MuseumApplication.getInstance().getResources().getString(R.string.content_url_PROD);
    }
}
