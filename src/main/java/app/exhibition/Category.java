package app.exhibition;

import com.google.gson.annotations.SerializedName;

/** A category; an exhibit names its category by id. */
public class Category {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
