/*
 * Feeds an ExpandableListView from data the caller builds. There is one group per entry of
 * listDataHeader, in that order, and a group's children are the list that listDataChild maps to
 * the group's raw category name. Rows are plain platform TextViews, reused when the list hands one
 * back. items holds every item only so that getLatestRssItem can pick the newest across all
 * groups.
 */
package de.ralvivex.naru.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import de.ralvivex.naru.data.Category;
import de.ralvivex.naru.data.RssItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Groups are the sorted categories, shown by their localized names; the children of a group are
 * found under its raw category name.
 */
public class RssExpandableListAdapter extends BaseExpandableListAdapter {
    private final Activity activity;
    private final List<Category> listDataHeader;
    /**
     * Each header's raw name must be a key here; otherwise getChildren gives null and
     * getChildrenCount throws.
     */
    private final HashMap<String, List<RssItem>> listDataChild;
    private final List<RssItem> items;

    public RssExpandableListAdapter(Activity activity, List<Category> listDataHeader, HashMap<String, List<RssItem>> listDataChild, List<RssItem> items) {
        this.activity = activity;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.items = items;
    }

    /**
     * Throws NoSuchElementException if items is empty.
     */
    public RssItem getLatestRssItem() {
        // RssItem sorts newest first, so the smallest is the newest.
        return Collections.min(items);
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getChildren(groupPosition).size();
    }

    private List<RssItem> getChildren(int groupPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition).getCategoryName());
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildren(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, so after the data changes an id can name a different row.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView text = (TextView) getRow(android.R.layout.simple_expandable_list_item_1, convertView, parent);
        text.setText(listDataHeader.get(groupPosition).getCategoryNameLocalized());
        return text;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The row is the TextView itself, as RssFragment.onChildClick expects.
        TextView text = (TextView) getRow(android.R.layout.simple_list_item_1, convertView, parent);
        // The display text is parsed as HTML, so its tags become styled spans instead of showing
        // as literal text.
        text.setText(Html.fromHtml(((RssItem) getChild(groupPosition, childPosition)).getItemDisplayText()));
        return text;
    }

    /**
     * Only a null convertView inflates a new row, which takes parent's layout params without being
     * attached; a recycled row comes back as it is, for the caller to overwrite.
     */
    private View getRow(int layout, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : activity.getLayoutInflater().inflate(layout, parent, false);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True keeps child rows enabled, which the list requires before it reports a child click.
        return true;
    }
}
