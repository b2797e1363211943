/*
 * Represents one row of the More list and carries it between screens as a Parcelable. The first
 * constructor makes a clickable entry with a link and detail text. The second makes a type 2
 * text-value row with id -1 that stays unclickable. reload refreshes an entry's description from
 * the content's General section, choosing the text by the row's id.
 */
package app.exhibition;

import android.os.Parcel;
import android.os.Parcelable;

import com.torvatec.museum.datalayer.model.General;

import app.content.ContentManager;
import app.museum.Environment;

/** A row of the More list: header (type 0), entry with a detail (type 1) or text with a value (type 2). */
public class MoreItem implements Parcelable {

    /**
     * Indexes the General texts in reload, from 0 (opening hours) to 15 (analytics); text-value
     * rows use -1.
     */
    private int id;
    private String text;
    private int type;
    private MoreLink link;
    private String description;
    private String rightText;
    /**
     * Public and mutable; rows from the second constructor leave it false.
     */
    public boolean clickable;

    public static final Creator<MoreItem> CREATOR = new Creator<MoreItem>() {
        @Override
        public MoreItem createFromParcel(Parcel in) {
            return new MoreItem(in);
        }

        @Override
        public MoreItem[] newArray(int size) {
            return new MoreItem[size];
        }
    };

    public MoreItem(int id, String text, String icon, int type, MoreLink link, String description) {
        this.id = id;
        this.text = text;
        this.type = type;
        this.link = link;
        this.description = description;
        this.clickable = true;
    }

    public MoreItem(String text, String rightText) {
        // An id of -1 makes reload return at once for this row.
        this.id = -1;
        this.text = text;
        this.type = 2;
        this.rightText = rightText;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing only one side misreads
     * every later field.
     */
    private MoreItem(Parcel in) {
        id = in.readInt();
        text = in.readString();
        type = in.readInt();
        // The link crosses as a Java-serialized object, which is why MoreLink implements
        // Serializable.
        link = (MoreLink) in.readSerializable();
        description = in.readString();
        rightText = in.readString();
        clickable = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeInt(type);
        dest.writeSerializable(link);
        dest.writeString(description);
        dest.writeString(rightText);
        // The boolean travels as an int, 1 or 0.
        dest.writeInt(clickable ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Example: id 0 takes the opening hours and id 13 the imprint. Ids outside 0..15 would
     * overflow the 16-entry array, so the guard returns first. When Environment reports China, id
     * 14 (data privacy) keeps its current description. A null General also leaves the description
     * as it was.
     */
    public void reload() {
        if (ContentManager.getInstance().getContent() == null || id < 0 || id > 15
                || (id == 14 && Environment.instance.isChina())) {
            return;
        }
        General general = ContentManager.getInstance().getContent().getGeneral();
        if (general != null) {
            // The array order is the id mapping. Adding or reordering entries shifts which text
            // each row gets, and the bound 15 in the guard must equal the array length minus one.
            description = new String[] {general.getOpeningHours(), general.getEntryPrices(),
                    general.getDirectionsAndParking(), general.getPublicTransportation(),
                    general.getDisabledAccess(), general.getGuidedTours(), general.getFoodAndDrinks(),
                    general.getShop(), general.getEducation(), general.getFacilityBooking(),
                    general.getPhotography(), general.getHouseRules(), general.getContact(),
                    general.getImprint(), general.getDataPrivacy(), general.getAnalytics()}[id];
        }
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return text;
    }

    public String getViewName() {
        return text;
    }

    public String getRightText() {
        return rightText;
    }

    public String getDescription() {
        return description;
    }

    public MoreLink getLink() {
        return link;
    }
}
