/*
 * Holds the app's downloaded Content model as static state and answers lookups, grouping and
 * sorting over it for the screens. refreshContent starts a ContentDownloadTask when Wi-Fi or
 * mobile data is up; the task fetches JSON off the main thread, then on the main thread replaces
 * content, sorts exhibitions and tags, saves the raw JSON in SharedPreferences and posts
 * ContentLoadedEvent. While content is unloaded, several lookups return null, an empty collection,
 * a new Exhibition or a default exhibit instead. Grouping methods build flat lists in which a
 * synthetic header Exhibit precedes each group's sorted members. The same singleton also keeps
 * view-holder pools, UI mode flags, the current selections and image sharing through a
 * FileProvider URI.
 */
package app.content;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.us.R;
import com.bumptech.glide.Glide;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import app.exhibition.Category;
import app.exhibition.Content;
import app.exhibition.Exhibit;
import app.exhibition.Exhibition;
import app.exhibition.Tag;
import app.exhibition.Tour;

import app.content2.ContentUrls;

import app.image.AudioPlayerHandle;

import app.settings.AudioPlayer;

import app.ui.RefreshableActivity;

import events.ContentLoadedEvent;
import events.ContentLoadingEvent;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import logging.Logger;

public class ContentManager {

    /**
     * Static and assigned only in ContentDownloadTask.onPostExecute, so every caller sees the same
     * model; it stays null until the first successful download.
     */
    private static Content content;
    private static ContentManager instance;
    /**
     * Each deque is used as a stack of reusable holders: push on recycle, pop on obtain, so the
     * most recently recycled holder is reused first.
     */
    private Deque<AudioPlayerHandle> thumbnailPool, fullImagePool, previewPool;
    private long timestamp;
    private boolean overlayActive = false;
    private boolean isShowingImages = false;
    private boolean isFiltered = false;
    private boolean isOfflineMode = false;
    private boolean isPrivacyEnabled = false;
    private boolean isFavoriteMode = false;
    private boolean isInBackground = false;
    private Category primaryCategory;
    private Category secondaryCategory;
    private Long selectedExhibitId;
    private Long tourId;

    private ContentManager() {
        thumbnailPool = new ArrayDeque<>();
        fullImagePool = new ArrayDeque<>();
        previewPool = new ArrayDeque<>();
    }

    /**
     * Lazily creates the singleton; synchronized so that two threads calling at once cannot create
     * two instances.
     */
    public synchronized static ContentManager getInstance() {
        if (instance == null) {
            instance = new ContentManager();
        }
        return instance;
    }

    /**
     * Orders tags by ascending id in place on the shared content list; a null tag compares equal
     * to anything, so it stays wherever the sort leaves it.
     */
    private void sortTags() {
        Collections.sort(this.getContent().getTags(), (c1, c2) -> compareTags(c1, c2));
    }

    /**
     * Sorts exhibitions by type id, then title, and then moves the first exhibition whose system
     * id is 0 to the front. Example: sorted [A(type 1, id 5), B(type 2, id 0), C(type 2, id 7)]
     * becomes [B, A, C].
     */
    private void sortExhibitions() {
        Collections.sort(this.getContent().getExhibitions(), (s1, s2) -> compareSections(s1, s2));

        // After the loop, index equals size() when no exhibition has system id 0, and the move
        // below is then skipped.
        int index = 0;
        for (Exhibition section : this.getContent().getExhibitions()) {
            if (section.getSystemId() == 0l) {
                break;
            }
            index++;
        }

        // move to front
        if (index < this.getContent().getExhibitions().size()) {
            // remove the exhibition
            Exhibition section = this.getContent().getExhibitions().get(index);
            // Removing before inserting at 0 keeps the exhibition from appearing twice; the
            // relative order of the others is unchanged.
            this.getContent().getExhibitions().remove(index);
            // add exhibition at index 0
            this.getContent().getExhibitions().add(0, section);
        }
    }

    private static int compareExhibitsByOrder(Exhibit e1, Exhibit e2) {
        return Integer.valueOf(e1.getRank()).compareTo(Integer.valueOf(e2.getRank()));
    }

    /**
     * Returns 0 when either tag is null, treating it as equal to the other so the sort never
     * dereferences it.
     */
    private static int compareTags(Tag c1, Tag c2) {
        int result = 0;
        if (c1 != null && c2 != null) {
            result = Integer.compare(c1.getId(), c2.getId());
        }
        return result;
    }

    /**
     * Type id decides first; only within the same type are titles compared, case-sensitively in
     * String natural order.
     */
    private static int compareSections(Exhibition s1, Exhibition s2) {
        if (s1.getTypeId() < s2.getTypeId()) {
            return -1;
        } else if (s1.getTypeId() > s2.getTypeId()) {
            return 1;
        } else {
            return s1.getTitle().compareTo(s2.getTitle());
        }
    }

    /**
     * Sort key decides first and the title breaks ties; both must be non-null or compareTo throws.
     */
    private static int compareExhibitsByGroupAndTitle(Exhibit e1, Exhibit e2) {
        int compare;
        compare = e1.getSortKey().compareTo(e2.getSortKey());
        if (compare == 0) {
            compare = e1.getTitle().compareTo(e2.getTitle());
        }
        return compare;
    }

    private static int compareExhibitsByRank(Exhibit e1, Exhibit e2) {
        return Integer.valueOf(e1.getRank()).compareTo(Integer.valueOf(e2.getRank()));
    }

    /**
     * Exhibits without a type id or section name are left out, so they never reach the grouped
     * output.
     */
    private void groupByKey(Map<String, List<Exhibit>> exhibits, Exhibit exhibit) {
        if (exhibit.getTypeId() != null && exhibit.getSectionName() != null) {
            List<Exhibit> exhibitList = exhibits.get(exhibit.getSectionName()) != null ? exhibits.get(exhibit.getSectionName()) : new ArrayList<>();
            exhibitList.add(exhibit);
            exhibits.put(exhibit.getSectionName(), exhibitList);
        }
    }

    /**
     * A tag name matches if it appears anywhere in the comma-joined tag string. For example, "4"
     * also matches an exhibit tagged "14,40". An exhibit whose tags contain "ALL" anywhere is
     * never matched. A match sets the shared exhibit's tag name to the first matching tag, and the
     * contains check adds it only once.
     */
    private void addMatchingExhibits(List<Exhibit> result, Exhibit exhibit, String[] tagNames, Long baseId) {
        String tagsAsString = TextUtils.join(",", exhibit.getTagNames());

        if (tagsAsString == null || tagsAsString.contains("ALL")) {
            return; // Early exit if condition isn't met
        }

        for (String tagName : tagNames) {
            if (tagName != null && tagsAsString.contains(tagName) && !result.contains(exhibit)) {
                exhibit.setTagName(tagName);
                result.add(exhibit);
            }
        }
    }

    /**
     * Returns the first exhibition whose system id equals sectionId; a null sectionId or unloaded
     * content yields null.
     */
    public Exhibition findSection(Long sectionId) {
        if (content != null) {
            for (Exhibition section : content.getExhibitions()) {
                if (section.getSystemId().equals(sectionId)) {
                    return section;
                }
            }
        }
        return null;
    }

    /**
     * Returns the uppercased title of the first exhibition listing this id, or "" when no
     * exhibition lists it; callers use "" as the not-found marker.
     */
    public String getSectionName(Long exhibitId) {
        for (Exhibition section : content.getExhibitions()) {
            for (Long id : section.getExhibits()) {
                if (id.equals(exhibitId)) {
                    return section.getTitleUppercase();
                }
            }
        }
        return "";
    }

    /**
     * Collects exhibits whose tags contain one of ten consecutive numbers, then sorts them by sort
     * key and title. Example: baseId 20 gives the strings "20" to "29".
     */
    public List<Exhibit> getNearbyExhibits(Long baseId) {
        final List<Exhibit> result = new ArrayList<>();
        if (content == null) {
            return result;
        }

        // tag names for the ten consecutive ids starting at baseId
        final String[] tagNames = new String[10];
        // The Long is narrowed to int, and a null baseId throws here.
        int id = baseId.intValue();

        for (int i = 0; i < 10; i++) {
            tagNames[i] = String.valueOf(id + i);
        }

        for (Exhibit exhibit : content.getExhibits()) {
            addMatchingExhibits(result, exhibit, tagNames, baseId);
        }

        return sortExhibits(result);
    }

    /**
     * Builds the section's exhibit list grouped by category name. Groups come out in alphabetical
     * key order because the map is a TreeMap, with a header before each group.
     */
    public List<Exhibit> getExhibitsForSection(Exhibition section) {
        Map<String, List<Exhibit>> exhibitsByGroup = new TreeMap<>();
        List<Long> exhibitIds = section.getExhibits();
        for (Long exhibitId : exhibitIds) {
            Exhibit exhibit = findExhibit(exhibitId);
            if (exhibit != null) {
                String categoryName = getCategoryName(exhibit.getCategoryId());
                // Get-or-create for the group list; ids whose category is unknown all land under
                // the "" key, which sorts first.
                List<Exhibit> exhibitList = exhibitsByGroup.get(categoryName) != null ? exhibitsByGroup.get(categoryName) : new ArrayList<>();
                exhibitList.add(exhibit);
                exhibitsByGroup.put(categoryName, exhibitList);
            }
        }
        return flattenGroups(exhibitsByGroup);
    }

    /**
     * Sorts the given list in place and returns the same instance, not a copy.
     */
    private List<Exhibit> sortExhibits(List<Exhibit> exhibits) {
        Collections.sort(exhibits, (e1, e2) -> compareExhibitsByGroupAndTitle(e1, e2));
        return exhibits;
    }

    /**
     * Flatten groups by adding group header into exhibits
     *
     * @param groups group names with exhibits
     * @return list of exhibits with group headers
     */
    private List<Exhibit> flattenGroups(Map<String, List<Exhibit>> groups) {
        List<Exhibit> result = new ArrayList<>();

        // TreeMap key order makes groups appear alphabetically. Example: {"A":[x,y], "B":[z]}
        // becomes [header A, x, y, header B, z], so the result size is the member count plus one
        // header per non-empty group.
        for (String group : groups.keySet()) {
            List<Exhibit> exhibits = groups.get(group);
            if (exhibits != null && !exhibits.isEmpty()) {
                // Sorts the caller's group list in place by rank.
                Collections.sort(exhibits, (e1, e2) -> compareExhibitsByRank(e1, e2));
                // The header is a fresh Exhibit carrying only a title and the group-header flag;
                // list consumers must check that flag before treating an entry as a real exhibit.
                Exhibit header = new Exhibit();
                header.setTitle(group);
                header.setGroupHeader(true);
                result.add(header);
                result.addAll(exhibits);
            }
        }

        return result;
    }

    /**
     * Groups exhibits under the uppercased title of the section that lists them and adds a header
     * per section in alphabetical order. Exhibits listed by no section are dropped.
     */
    public List<Exhibit> groupExhibitsBySection(List<Exhibit> exhibits) {
        Map<String, List<Exhibit>> sections = new TreeMap<>();
        List<Exhibit> result = new ArrayList<>();

        for (Exhibit exhibit : exhibits) {
            String sectionName = getSectionName(exhibit.getExhibitId());
            if (!"".equals(sectionName)) {
                List<Exhibit> exhibitList = sections.get(sectionName) != null ? sections.get(sectionName) : new ArrayList<>();
                exhibitList.add(exhibit);
                sections.put(sectionName, exhibitList);
            }
        }

        for (String sectionName : sections.keySet()) {
            List<Exhibit> exhibitList = sections.get(sectionName);
            if (exhibitList != null && !exhibitList.isEmpty()) {
                // Within a section, members are ordered by ascending rank.
                Collections.sort(exhibitList, (e1, e2) -> compareExhibitsByOrder(e1, e2));
                Exhibit header = new Exhibit();
                header.setTitle(sectionName);
                header.setGroupHeader(true);
                result.add(header);
                result.addAll(exhibitList);
            }
        }
        return result;
    }

    /**
     * Returns the exhibits tagged with categoryId, grouped by section name with headers; empty
     * when content is unloaded.
     */
    public List<Exhibit> getExhibitsByCategory(int categoryId) {
        if (content == null) {
            return new ArrayList<>();
        }

        final TreeMap<String, List<Exhibit>> exhibits = new TreeMap<>();

        // find matching exhibits
        for (Exhibit exhibit : content.getExhibits()) {
            // The int id is boxed to Integer for contains, so it matches only if the list holds
            // Integer values.
            if (exhibit.getCategoryIds().contains(categoryId)) {

                // Sets section name and type id on the shared Exhibit held in content, so other
                // lists see these values too.
                Exhibition section = findSectionForExhibit(exhibit.getExhibitId());
                if (section != null && section.getTitle() != null) {
                    exhibit.setSectionName(section.getTitleUppercase());
                    exhibit.setTypeId(String.valueOf(section.getTypeId()));
                }

                //group exhibit
                groupByKey(exhibits, exhibit);
            }
        }

        return flattenGroups(exhibits);
    }


    /**
     * Linear search by id; null when content is unloaded or no category matches.
     */
    private Category findCategory(int categoryId) {
        if (content == null) {
            return null;
        }

        for (Category category : content.getCategories()) {
            if (category.getId() == categoryId) {
                return category;
            }
        }
        return null;
    }


    /**
     * Returns "" for an unknown id so it can be used directly as a grouping key or display text.
     */
    public String getCategoryName(int categoryId) {
        for (Category category : content.getCategories()) {
            if (category.getId() == categoryId) {
                return category.getName();
            }
        }

        return "";
    }

    /**
     * Reuses a pooled holder by rebinding it to the new view; otherwise creates one for that view.
     */
    public AudioPlayerHandle obtainThumbnailHolder(ImageView view) {
        AudioPlayerHandle holder;
        if (fullImagePool.isEmpty()) {
            holder = new AudioPlayerHandle(view);
        } else {
            holder = fullImagePool.pop();
            holder.setView(view);
        }
        return holder;
    }

    /**
     * Only Wi-Fi and mobile connections count; any other active network type reports false, and
     * refreshContent then skips the download.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) MuseumApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Returns the exhibit with the given id, otherwise the default exhibit. The result is null
     * only when content is unloaded; a null id matches nothing and also falls back.
     */
    public Exhibit findExhibit(final Long exhibitId) {
        // find matching exhibit
        Exhibit exhibit = null;
        if (content != null) {
            for (Exhibit e : content.getExhibits()) {
                if (e.getExhibitId().equals(exhibitId)) {
                    exhibit = e;
                    break;
                }
            }
        }
        if (exhibit == null) {
            exhibit = getDefaultExhibit();
        }
        return exhibit;
    }

    public Tag findTag(final Long tagId) {
        if (content == null) {
            return null;
        }
        for (Tag tag : content.getTags()) {
            // tagId is unboxed for the comparison, so passing null throws.
            if (tag.getId() == tagId) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Uses equals on the tour's id, so a null tourId never matches and yields null.
     */
    public Tour findTour(Long tourId) {
        if (content == null) {
            return null;
        }
        for (Tour tour : content.getTours()) {
            if (tour.getId().equals(tourId)) {
                return tour;
            }
        }
        return null;
    }

    /**
     * Keeps only featured tours, in their original order, in a new list.
     */
    public List<Tour> getFeaturedTours() {
        List<Tour> tours = content.getTours();
        List<Tour> featuredTours = new ArrayList<>();
        for (Tour tour : tours) {
            if (tour.isFeatured()) {
                featuredTours.add(tour);
            }
        }
        return featuredTours;
    }

    /**
     * Same reuse-or-create step as the other obtain methods, drawing from thumbnailPool.
     */
    public AudioPlayerHandle obtainFullImageHolder(ImageView view) {
        AudioPlayerHandle holder;
        if (thumbnailPool.isEmpty()) {
            holder = new AudioPlayerHandle(view);
        } else {
            holder = thumbnailPool.pop();
            holder.setView(view);
        }
        return holder;
    }

    /**
     * Resets the holder before pooling so a later obtain starts from a cleared state; a null
     * holder is ignored.
     */
    public void recycleFullImage(AudioPlayerHandle holder) {
        if (holder != null) {
            holder.reset();
            previewPool.push(holder);
        }
    }

    public void recycleThumbnail(AudioPlayerHandle holder) {
        if (holder != null) {
            holder.reset();
            thumbnailPool.push(holder);
        }
    }

    public void setSelectedExhibitId(final Long exhibitId) {
        selectedExhibitId = exhibitId;
    }

    /**
     * Builds an ACTION_SEND intent carrying the exhibit title plus the section's social-media text
     * and the image as a content URI, then opens a chooser.
     */
    private void shareExhibitImage(final Activity activity, final Exhibit exhibit, File outfile) {
        Exhibition section = findSectionForExhibit(exhibit.getExhibitId());
        String socialMediaText = section.getSocialMediaText();
        String shareBody = exhibit.getTitle() + "\n" + socialMediaText;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/jpg");
        sendIntent.putExtra(Intent.EXTRA_TITLE, exhibit.getTitle());
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Uses the package name as the FileProvider authority, so the provider declared in the
        // manifest must use that authority and a path that covers the sharing cache folder, or
        // getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(activity.getApplicationContext(),
                activity.getApplicationContext().getPackageName(), outfile);
        if (contentUri != null) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // Setting the URI as ClipData as well lets FLAG_GRANT_READ_URI_PERMISSION apply to it,
            // so the receiving app can read the file.
            sendIntent.setClipData(ClipData.newRawUri("", contentUri));
            Intent shareIntent = Intent.createChooser(sendIntent, exhibit.getTitle());
            shareIntent.putExtra(Intent.EXTRA_TITLE, exhibit.getTitle());
            activity.startActivity(shareIntent);

            // Refresh runs right after the chooser is started, without waiting for the share to
            // finish.
            if (activity instanceof RefreshableActivity) {
                ((RefreshableActivity) activity).refresh();
            }
        }
    }

    /**
     * Loads the chosen media item as a bitmap with Glide, writes it to a cache file and shares
     * that file. mediaIndex must be a valid index into the media list, or get throws before any
     * load starts.
     */
    public void shareExhibit(final Activity activity, final Exhibit exhibit, int mediaIndex) {
        // fetch image
        Glide.with(activity).asBitmap().load(exhibit.getMedia().get(mediaIndex).getUrl()).into(new CustomTarget<Bitmap>() {

            // Runs once the bitmap is ready; any failure to open or write the file is logged and
            // ends the share without an intent.
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // write bitmap to file cache
                File path = new File(activity.getCacheDir(), "sharingImages");

                // The sharing folder is created on first use; files written here are not deleted
                // by this code.
                if (!path.exists()) {
                    path.mkdir();
                }
                String prefix = "exhibit-share-";
                String suffix = ".jpg";
                // A random UUID name keeps repeated shares from overwriting an earlier file that a
                // receiving app may still be reading.
                String fname = prefix + UUID.randomUUID().toString() + suffix;
                File outfile = new File(path, fname);

                // Compresses at JPEG quality 100 into memory first, then writes the bytes in a
                // single call.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                resource.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imageData = baos.toByteArray();

                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(outfile);
                } catch (FileNotFoundException e) {
                    Logger.d(e);
                    return;
                }

                try {
                    fos.write(imageData);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    Logger.d(e);
                    return;
                }

                // share
                shareExhibitImage(activity, exhibit, outfile);
            }

            // Nothing to release, since the bitmap is used only inside onResourceReady.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    public Long getSelectedExhibitId() {
        return selectedExhibitId;
    }

    /**
     * Picks the first exhibit with rank 1, else the first exhibit. An empty exhibit list makes
     * get(0) throw.
     */
    public Exhibit getDefaultExhibit() {
        if (content == null) {
            return null;
        }

        Exhibit defaultExhibit = null;
        for (Exhibit exhibit : content.getExhibits()) {
            if (exhibit.getRank() == 1) {
                defaultExhibit = exhibit;
                break;
            }
        }

        // if no exhibits are marked as first or default then take first
        if (defaultExhibit == null) {
            defaultExhibit = content.getExhibits().get(0);
        }

        return defaultExhibit;
    }

    /**
     * Returns the first exhibition listing the id; when none does or content is unloaded, a new
     * empty Exhibition is returned instead of null.
     */
    public Exhibition findSectionForExhibit(Long exhibitId) {
        if (content == null) {
            return new Exhibition();
        }

        for (Exhibition section : content.getExhibitions()) {
            if (section.getExhibits().contains(exhibitId)) {
                return section;
            }
        }

        return new Exhibition();
    }

    /**
     * With a usable network the download runs asynchronously and ContentLoadedEvent follows later;
     * without one, only ContentLoadingEvent is posted and the current content is kept.
     */
    public void refreshContent() {
        if (isNetworkAvailable()) {
            final ContentDownloadTask task = new ContentDownloadTask();
            task.execute();
        } else {
            MuseumApplication.eventBus.post(new ContentLoadingEvent());
        }
    }

    /**
     * Builds a one-line label. Example: rank 3, category "Paintings" and section "EAST WING" give
     * "3 | Paintings - EAST WING".
     */
    public String describeExhibit(Exhibit exhibit) {
        String category = getCategoryName(exhibit.getCategoryId());
        String section = getSectionName(exhibit.getExhibitId());
        return exhibit.getRank() + " | " + category + " - " + section;
    }

    public boolean isOfflineMode() {
        return isOfflineMode;
    }

    public boolean isPrivacyEnabled() {
        return isPrivacyEnabled;
    }

    /**
     * Privacy is enabled only when offline mode is switched on while the audio player is playing;
     * it is not re-evaluated later when playback changes.
     */
    public void setOfflineMode(boolean offlineMode) {
        this.isOfflineMode = offlineMode;
        setPrivacyEnabled(offlineMode && AudioPlayer.getInstance().isPlaying());
    }

    private void setPrivacyEnabled(boolean privacyEnabled) {
        isPrivacyEnabled = privacyEnabled;
    }

    /**
     * Returns an empty map unless content is loaded and typeId is 3, which adds one entry keyed by
     * the localized transport label.
     */
    public Map<String, String> getTransportInfo(Context context, int typeId) {
        Map<String, String> items = new HashMap<>();
        if (content == null) {
            return items;
        }
        if (typeId == 3) {
            items.put(context.getString(R.string.more_public_transportation), content.getMuseumInfo().getTransport().getPublicTransportText());
        }
        return items;
    }

    public Content getContent() {
        return content;
    }

    /**
     * findExhibit already falls back to the default exhibit, so this returns null only when
     * content is unloaded.
     */
    public Exhibit getCurrentExhibit() {
        final Exhibit currentExhibit = findExhibit(selectedExhibitId);
        return currentExhibit != null ? currentExhibit : getDefaultExhibit();
    }

    /**
     * Reuse-or-create from previewPool, the pool that recycleFullImage fills.
     */
    public AudioPlayerHandle obtainPreviewHolder(ImageView view) {
        AudioPlayerHandle holder;
        if (previewPool.isEmpty()) {
            holder = new AudioPlayerHandle(view);
        } else {
            holder = previewPool.pop();
            holder.setView(view);
        }
        return holder;
    }

    public boolean isOverlayActive() {
        return overlayActive;
    }

    public boolean isShowingImages() {
        return isShowingImages;
    }

    public void setOverlayActive(boolean overlayActive) {
        this.overlayActive = overlayActive;
    }

    public void setShowingImages(boolean isShowingImages) {
        this.isShowingImages = isShowingImages;
    }

    public Category getPrimaryCategory() {
        return primaryCategory;
    }

    /**
     * Stores the matching Category object, or null when the id is unknown or content is unloaded.
     */
    public void setPrimaryCategory(int primaryCategory) {
        this.primaryCategory = findCategory(primaryCategory);
    }

    public Category getSecondaryCategory() {
        return secondaryCategory;
    }

    public void setSecondaryCategory(int secondaryCategory) {
        this.secondaryCategory = findCategory(secondaryCategory);
    }

    public boolean isFiltered() {
        return isFiltered;
    }

    public void setFiltered(boolean isFiltered) {
        this.isFiltered = isFiltered;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getTourId() {
        return tourId;
    }

    public void setTourId(Long tourId) {
        this.tourId = tourId;
    }

    public boolean isFavoriteMode() {
        return isFavoriteMode;
    }

    public void setFavoriteMode(boolean favoriteMode) {
        isFavoriteMode = favoriteMode;
    }

    public void setInBackground(boolean inBackground) {
        isInBackground = inBackground;
    }

    /**
     * Refreshes once on returning from background; clearing the flag first means a second resume
     * does nothing until setInBackground(true) is called again.
     */
    public void resume() {
        if (isInBackground) {
            isInBackground = false;
            refreshContent();
        }
    }

    /**
     * Downloads the content JSON in the background and hands it back as a string. onPostExecute
     * maps it into Content and saves the raw text. Any I/O or parse failure yields "", which
     * onPostExecute neither maps nor saves.
     */
    static class ContentDownloadTask extends AsyncTask<Void, Void, String> {
        /**
         * Parsing the response checks that it is JSON; the tree is then re-serialized with
         * toString, so the string passed on is the parsed document, not the raw bytes.
         */
        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(ContentUrls.getContentUrl());
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());

                Logger.logFormat("Content Downloaded Successfully from:  %s", ContentUrls.getContentUrl());

                // Decodes the stream as UTF-8 regardless of the response's declared charset.
                JsonReader jsonReader = new JsonReader(new InputStreamReader(in, "UTF-8"));
                JsonParser parser = new JsonParser();
                JsonElement root = parser.parse(jsonReader);
                in.close();
                jsonReader.close();

                if (root != null) {
                    return root.toString();
                }
            } catch (IOException | JsonParseException e) {
                Logger.logFormat("Error in GetNewContentTask#doInBackground: %s", e);
            } finally {
                // Disconnect runs on success and on failure; exceptions other than IOException and
                // JsonParseException still propagate after this cleanup.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return "";
        }

        /**
         * Runs on the main thread, so replacing the static content and sorting it happen on the
         * same thread as the UI that reads it.
         */
        @Override
        protected void onPostExecute(String responseString) {
            SharedPreferences sharedPref = MuseumApplication.getInstance().getSharedPreferences("SavedContent", Context.MODE_PRIVATE);

            Gson jsonMapper = new Gson();
            Logger.logFormat("Content Starting Parsing!!");
            // A failed download ("") keeps the loaded content; any other response replaces it.
            if (!responseString.isEmpty()) {
                ContentManager.content = jsonMapper.fromJson(responseString, Content.class);
            }
            // Sorting goes through the singleton instance and changes the shared lists in place,
            // so exhibitions and tags are reordered for all callers.
            if (ContentManager.content != null) {
                ContentManager.instance.sortExhibitions();
                ContentManager.instance.sortTags();
            }
            Logger.logFormat("Content Parsed Sucessfully!!");

            SharedPreferences.Editor editor = sharedPref.edit();
            // A failed download ("") keeps the previously saved content.
            if (!responseString.isEmpty()) {
                editor.putString("SavedContent", responseString);
            }
            // apply writes asynchronously; with no changes queued it writes nothing.
            editor.apply();

            // Posted after failures too, so listeners cannot assume the content has changed.
            MuseumApplication.eventBus.post(new ContentLoadedEvent());
        }

    }

}
