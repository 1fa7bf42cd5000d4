/*
 * Builds an in-memory catalogue of paintings from asset directories and remembers, per category,
 * which painting the user is on by storing a list position in SharedPreferences. init must run
 * first. It turns each subdirectory of AssetConstants.DIR_CATEGORY into a Category, parses each
 * child directory name into a Painting, links the Painting back to its Category and sorts by
 * index. The navigation methods read the stored position and fall back to the last painting when
 * it is out of range; next and previous also write the moved position back with commit.
 * Painting.getDefinition rebuilds the asset path of a painting's definition XML from the same name
 * parts.
 */
package com.melnemex.paint.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.melnemex.paint.AssetConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaintingManager {

    /**
     * Groups the paintings of one asset subdirectory; getPaintings returns the live list, so later
     * adds show through it.
     */
    public static class Category {

        private String name;

        private List<Painting> paintings = new ArrayList<Painting>();

        public Category(String name) {
            super();
            this.name = name;
        }

        public void add(Painting painting) {
            paintings.add(painting);
        }

        public String getName() {
            return name;
        }

        public List<Painting> getPaintings() {
            return paintings;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPaintings(List<Painting> paintings) {
            this.paintings = paintings;
        }

        /**
         * Orders paintings by their numeric prefix so that list position is the position stored in
         * preferences; init calls this only after every painting of the category is added.
         */
        public void sort() {
            Collections.sort(paintings, new PaintingComparator());
        }
    }

    /**
     * category stays null until setCategory is called, and getDefinition needs it set.
     */
    public static class Painting {

        private Category category;
        private int index;
        private String model;
        private String name;

        public Painting(int index, String name, String model) {
            super();
            this.index = index;
            this.name = name;
            this.model = model;
        }

        public Category getCategory() {
            return category;
        }

        public String getDefinition() {
            // Example: category "animals", index 3, name "cat" and model "a" give DIR_CATEGORY +
            // "/animals/03_cat_a/definition.xml"; %02d zero-pads to two digits, so this matches
            // the directory only when its prefix was written that way.
            return AssetConstants.DIR_CATEGORY + "/" + category.getName() + "/" + String.format("%02d", index) + "_" + name + "_" + model + "/definition.xml";
        }

        public int getIndex() {
            return index;
        }

        public String getModel() {
            return model;
        }

        public String getName() {
            return name;
        }

        public void setCategory(Category category) {
            this.category = category;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class PaintingComparator implements Comparator<Painting> {

        @Override
        public int compare(Painting lhs, Painting rhs) {
            // Ascending by index; the indices come from the numeric prefixes of directory names.
            return lhs.getIndex() - rhs.getIndex();
        }
    }

    /**
     * The category name is appended to this prefix to form the preference key that holds the
     * current list position.
     */
    public static final String SHARED_PREF_CATEGORY = "ls_paint_category_";
    public static final String SHARED_PREF_PICASO = "ls_paint";

    private Context context;

    /**
     * Keyed by asset directory name; empty until init fills it.
     */
    private Map<String, Category> categories = new HashMap<String, Category>();

    private SharedPreferences sharedPreferences;

    public PaintingManager(SharedPreferences sharedPreferences, Context context) {
        this.sharedPreferences = sharedPreferences;
        this.context = context;
    }

    /**
     * The category must be a key loaded by init. Example with three paintings: a stored 1 becomes
     * 2, is saved and painting 2 is returned; a stored 2 is not advanced or written, and painting
     * 2 is returned again.
     */
    public Painting getNextPainting(String category) {
        int index = sharedPreferences.getInt(SHARED_PREF_CATEGORY + category, 0);
        List<Painting> paintings = categories.get(category).getPaintings();

        if (index + 1 < paintings.size()) {
            index++;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(SHARED_PREF_CATEGORY + category, index);
            editor.commit();
        }
        // A stored position can exceed the list, for example when fewer assets exist than before,
        // and then the last painting is returned.
        if (index < paintings.size()) {
            return paintings.get(index);
        }

        return paintings.get((paintings.size() - 1));
    }

    /**
     * Reads without writing; with no stored value the default 0 gives the first painting.
     */
    public Painting getPainting(String category) {
        int index = sharedPreferences.getInt(SHARED_PREF_CATEGORY + category, 0);
        List<Painting> paintings = categories.get(category).getPaintings();

        if (index < paintings.size()) {
            return paintings.get(index);

        }

        return paintings.get((paintings.size() - 1));
    }

    /**
     * Stops at the first painting: a stored 0 is neither decremented nor written.
     */
    public Painting getPreviousPainting(String category) {
        int index = sharedPreferences.getInt(SHARED_PREF_CATEGORY + category, 0);
        List<Painting> paintings = categories.get(category).getPaintings();

        if (index > 0) {
            index--;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(SHARED_PREF_CATEGORY + category, index);
            editor.commit();
        }
        // A stored position still past the end after decrementing falls back to the last painting.
        if (index < paintings.size()) {
            return paintings.get(index);
        }

        return paintings.get((paintings.size() - 1));
    }

    /**
     * Call before any navigation method. Each call puts fresh Category objects into the map,
     * replacing entries with the same name.
     */
    public void init() {
        AssetManager am = context.getAssets();
        try {
            String[] categoryStrings = am.list(AssetConstants.DIR_CATEGORY);

            for (String categoryString : categoryStrings) {
                Category category = new Category(categoryString);
                categories.put(categoryString, category);

                String[] paintings = am.list(AssetConstants.DIR_CATEGORY + "/" + categoryString);
                for (String paintingDirName : paintings) {
                    // Expects "number_name_model", e.g. "03_cat_a" gives 3, "cat", "a"; parts past
                    // the third are ignored, fewer parts throw ArrayIndexOutOfBoundsException, and
                    // a non-numeric prefix throws NumberFormatException, neither caught below.
                    String[] nameParts = paintingDirName.split("_");
                    Painting painting = new Painting(Integer.parseInt(nameParts[0]), nameParts[1], nameParts[2]);
                    category.add(painting);
                    painting.setCategory(category);
                }
                category.sort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the key makes the next read default to 0, the first painting; the contains check
     * skips a commit when nothing is stored.
     */
    public void resetPaintingPreferences(String category) {
        String prefkey = SHARED_PREF_CATEGORY + category;

        if (sharedPreferences.contains(prefkey)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(prefkey);
            editor.commit();
        }
    }

}
