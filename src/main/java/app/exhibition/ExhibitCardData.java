/*
 * Carries what one list card displays: id, title, image as URL or drawable id, two info texts,
 * flags and a type. In ExhibitGroupView the type equals the tab branch (0, 1 or 2). URL cards pass
 * -1 for the drawable id, and decade cards pass a null URL.
 */
package app.exhibition;

/** What one card of the exhibition, news and teaser lists shows. */
public class ExhibitCardData {

    private Long id;
    private String title;
    private String imageUrl;
    private String leftInfo;
    private String rightInfo;
    private boolean extra;
    private boolean comingSoon;
    /**
     * -1 on the cards that show imageUrl instead; getImageResId and getImageResource both return
     * it.
     */
    private int imageResId;
    private int type;

    /**
     * Short form: the id is 0 and comingSoon is false.
     */
    public ExhibitCardData(String title, String imageUrl, String leftInfo, String rightInfo, boolean extra,
                           int imageResId, int type) {
        this(0L, title, imageUrl, leftInfo, rightInfo, extra, false, imageResId, type);
    }

    public ExhibitCardData(Long id, String title, String imageUrl, String leftInfo, String rightInfo,
                           boolean extra, boolean comingSoon, int imageResId, int type) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.leftInfo = leftInfo;
        this.rightInfo = rightInfo;
        this.extra = extra;
        this.comingSoon = comingSoon;
        this.imageResId = imageResId;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getImageResource() {
        return imageResId;
    }

    public String getLeftInfo() {
        return leftInfo;
    }

    public String getRightInfo() {
        return rightInfo;
    }

    /**
     * hasExtra and hasExtraInfo are aliases for the same flag.
     */
    public boolean hasExtra() {
        return extra;
    }

    public boolean hasExtraInfo() {
        return extra;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public int getType() {
        return type;
    }
}
