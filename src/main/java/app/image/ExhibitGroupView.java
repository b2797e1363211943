/*
 * Builds one tab's list as a RecyclerView, turning the loaded content into cards once, in the
 * constructor. Position 0 makes a card per exhibition with its type name and date range. Position
 * 1 makes a card per tag. Any other position gathers the distinct decades of four-digit exhibit
 * tag names. The cards go to an ExhibitionListAdapter.
 */
package app.image;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.content.ContentManager;
import app.content2.DateRangeFormatter;
import app.exhibition.Content;
import app.exhibition.Exhibit;
import app.exhibition.ExhibitCardData;
import app.exhibition.Exhibition;
import app.exhibition.Tag;
import app.museum.ImageLoader;
import exhibit.audiolist.ExhibitionListAdapter;

/** One main screen tab: the exhibition cards by location (0), by category (1) or by decade (2). */
public class ExhibitGroupView extends RecyclerView {

    public ExhibitGroupView(Context context, int position) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new ExhibitionListAdapter(context, createCards(context, position)));
    }

    /**
     * Position 0 maps exhibitions, 1 maps tags, and every other value takes the decade branch;
     * each card's type equals its branch number.
     */
    private static List<ExhibitCardData> createCards(Context context, int position) {
        Content content = ContentManager.getInstance().getContent();
        List<ExhibitCardData> cards = new ArrayList<>();
        if (position == 0) {
            for (Exhibition section : content.getExhibitions()) {
                // Permanent exhibitions show no date range; the others show start and end in the
                // device's medium date format.
                String dates = section.isPermanent() ? "" : DateRangeFormatter.format(section.getStartDate(), section.getEndDate());
                cards.add(new ExhibitCardData(section.getSystemId(), section.getTitle(), section.getTeaserImage(),
                        section.getTypeName(context), dates, true, false, -1, 0));
            }
        } else if (position == 1) {
            for (Tag tag : content.getTags()) {
                // The int tag id is widened to the card's Long id; the card shows no info texts
                // and uses the tag image URL.
                cards.add(new ExhibitCardData((long) tag.getId(), tag.getName(), tag.getImage(), "", "", false, false, -1, 1));
            }
        } else {
            // A TreeSet drops duplicate decades and keeps them ascending, which sets the card
            // order.
            Set<Integer> decades = new TreeSet<>();
            for (Exhibit exhibit : content.getExhibits()) {
                for (String tagName : exhibit.getTagNames()) {
                    // Only tags of exactly four digits count as years: "1987" matches, but "87"
                    // and "1987a" do not.
                    if (tagName.matches("\\d{4}")) {
                        // Integer division floors to the decade: 1987 / 10 = 198, and times 10
                        // gives 1980, shown as "1980s".
                        decades.add(Integer.parseInt(tagName) / 10 * 10);
                    }
                }
            }
            for (int decade : decades) {
                // Decade cards have no URL, so the drawable id from ImageLoader.getYearImage
                // supplies the picture, and the decade itself becomes the card id.
                cards.add(new ExhibitCardData((long) decade, decade + "s", null, "", "", false, false,
                        ImageLoader.getYearImage(context, decade), 2));
            }
        }
        return cards;
    }
}
