/*
 * Maps a feed's category name to a fixed display rank and a localized label, both computed once in
 * the constructor from the same list of nine known names. Instances sort by that rank through
 * compareTo, while equals and hashCode also compare the raw name. This lets a header list be
 * deduplicated first and then put in a fixed order.
 */
package de.ralvivex.naru.data;

import android.app.Activity;

import de.ralvivex.naru.R;

public class Category implements Comparable<Category> {

    /**
     * Rank 0 to 8 for the known names, 1000 for any other name, so unknown categories sort after
     * all known ones.
     */
    private final int position;
    /**
     * Raw name exactly as it came from the feed item; items are later grouped by matching it
     * case-sensitively.
     */
    private final String categoryName;
    private final String categoryNameLocalized;

    /**
     * The name must be non-null, since both lookups call equalsIgnoreCase on it; the activity is
     * only used to read string resources.
     */
    public Category(Activity activity, String categoryName) {
        this.categoryName = categoryName;
        this.position = findPosition(categoryName);
        this.categoryNameLocalized = findLocalizedCategoryName(activity, categoryName);
    }

    public int getPosition() {
        return position;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryNameLocalized() {
        return categoryNameLocalized;
    }

    /**
     * The match list and order here must stay in step with findPosition. An unmatched name gets the
     * literal placeholder text rather than a resource string, so it is not translated.
     */
    private String findLocalizedCategoryName(Activity activity, String category) {
        String localizedName = "Unkown category";
        if (category.equalsIgnoreCase("Weltöffentlichkeit")) {
            localizedName = activity.getString(R.string.category_welt);
        } else if (category.equalsIgnoreCase("International")) {
            localizedName = activity.getString(R.string.category_inter);
        } else if (category.equalsIgnoreCase("auf dem Kontinent Europa")) {
            localizedName = activity.getString(R.string.category_europa);
        } else if (category.equalsIgnoreCase("Deutschland")) {
            localizedName = activity.getString(R.string.category_deutsch);
        } else if (category.equalsIgnoreCase("Telekommunikation, Presse, Kunst")) {
            localizedName = activity.getString(R.string.category_tele);
        } else if (category.equalsIgnoreCase("Kapital, Ressourcen, Arbeit")) {
            localizedName = activity.getString(R.string.category_kapital);
        } else if (category.equalsIgnoreCase("Kontrollmechanismen")) {
            localizedName = activity.getString(R.string.category_kontroll);
        } else if (category.equalsIgnoreCase("Wissenschaft, Natur, Klima, Raumfahrt")) {
            localizedName = activity.getString(R.string.category_wissen);
        } else if (category.equalsIgnoreCase("Allgemeine Kultur, Gesellschaft und Geschichte")) {
            localizedName = activity.getString(R.string.category_kultur);
        }
        return localizedName;
    }

    /**
     * Matching ignores case, so "deutschland" and "Deutschland" both get rank 3.
     */
    private int findPosition(String category) {
        int position = 1000;
        if (category.equalsIgnoreCase("Weltöffentlichkeit")) {
            position = 0;
        } else if (category.equalsIgnoreCase("International")) {
            position = 1;
        } else if (category.equalsIgnoreCase("auf dem Kontinent Europa")) {
            position = 2;
        } else if (category.equalsIgnoreCase("Deutschland")) {
            position = 3;
        } else if (category.equalsIgnoreCase("Telekommunikation, Presse, Kunst")) {
            position = 4;
        } else if (category.equalsIgnoreCase("Kapital, Ressourcen, Arbeit")) {
            position = 5;
        } else if (category.equalsIgnoreCase("Kontrollmechanismen")) {
            position = 6;
        } else if (category.equalsIgnoreCase("Wissenschaft, Natur, Klima, Raumfahrt")) {
            position = 7;
        } else if (category.equalsIgnoreCase("Allgemeine Kultur, Gesellschaft und Geschichte")) {
            position = 8;
        }
        return position;
    }

    @Override
    public int compareTo(Category category) {

        if (getPosition() > category.getPosition()) {
            return 1;
        } else if (getPosition() < category.getPosition()) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Category that = (Category) o;

        // Both fields are compared, so names that differ only in case share a rank but are still
        // distinct objects and each gets its own header.
        if (position != that.position) return false;
        if (!categoryName.equals(that.categoryName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals checks, so equal instances always produce the
        // same hash.
        int result = categoryName.hashCode();
        result = 31 * result + position;
        return result;
    }
}
