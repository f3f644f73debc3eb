/*
 * Holds one parsed feed entry with its time, source, category and optional description, plus a
 * mutable flag saying whether the entry is shown expanded in the list. Items order newest first
 * through compareTo. getItemDisplayText builds a short plain line, or an HTML line with a link and
 * the description once the flag is set.
 */
package de.ralvivex.naru.data;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RssItem implements Comparable<RssItem> {
    /**
     * Formats only hour and minute in the device's default time zone, so the date part is not
     * shown; SimpleDateFormat keeps internal state, and each item owns its own instance.
     */
    private final SimpleDateFormat pubTimeFormat = new SimpleDateFormat("HH:mm");

    private final String title;
    private final String link;
    private final String category;
    private final Date pubDate;
    private final String source;
    private final String description;

    /**
     * Starts false; the list fragment sets it on the first tap of an entry and uses it to decide
     * whether a later tap opens the link.
     */
    private boolean selectedInView = false;

    public RssItem(String title, String link, String category, Date pubDate, String source, String description) {

        // normalize values
        this.title = title;
        this.link = link;
        this.category = category;
        this.pubDate = pubDate;
        // Source must be non-null because it is trimmed here; the other fields are stored as
        // given.
        this.source = source.trim();
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getCategory() {
        return category;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public String getPubTime() {
        return pubTimeFormat.format(getPubDate());
    }

    public String getSource() {
        return source;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelectedInView() {
        return selectedInView;
    }

    public void setSelectedInView(boolean selectedInView) {
        this.selectedInView = selectedInView;
    }

    private Date addTwoHours(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, 2);
        return calendar.getTime();
    }

    @Deprecated
    private String formatSource(String source) {


        try {
            // cut "www." if it exists
            if (source.contains("www.")) {
                source = source.substring(source.indexOf("www.") + 4);
            }
            // cut "http://" or "https://"
            if (source.startsWith("http://")) {
                source = source.substring(7);
            } else if (source.startsWith("https://")) {
                source = source.substring(8);
            }
            // cut the rest
            if (source.contains("twitter")) {
                source = source.substring(0, source.indexOf("/", source.indexOf("/") + 1)); // get substring from first occurrence to second occurrence
            } else {
                source = source.substring(0, source.indexOf("/"));
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e("RssItem", "Can not substring source string: " + source + " " + e.getMessage());
        }

        return source;
    }

    @Override
    public int compareTo(RssItem rssItem) {
        // Argument and receiver are swapped, so a later pubDate sorts first: an item at 10:30
        // comes before one at 09:15. Both dates must be non-null.
        return rssItem.getPubDate().compareTo(getPubDate());
    }

    /**
     * The expanded form looks like "10:30 [site] <a href=link>title</a><p>desc</p>", with the
     * description block added only when it is non-null; the collapsed form is just "10:30 [site]
     * title".
     */
    public String getItemDisplayText() {
        String text;
        if (this.isSelectedInView()) {
            String desc = "";
            if (this.getDescription() != null) {
                desc = "<p>&nbsp;&nbsp;&nbsp;&nbsp;" + this.getDescription() + "</p>";
            }
            text = this.getPubTime() + " [" + this.getSource() + "] <a href=\"" + this.getLink() + "\">" + this.getTitle() + "</a>" + desc;
        } else {
            text = this.getPubTime() + " [" + this.getSource() + "] " + this.getTitle();
        }
        return text;
    }
}
