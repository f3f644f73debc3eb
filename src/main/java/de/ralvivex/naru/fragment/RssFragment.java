/*
 * Shows feed entries in an expandable list grouped by category. It starts a background service to
 * fetch them and gets the result back through a ResultReceiver handed over in the intent. On a
 * result it groups items into sorted categories and builds a new adapter. It then compares publish
 * dates against the newest item remembered at refresh time to decide whether to play a sound and
 * how many new entries to report. The toolbar buttons refresh, open other screens and toggle the
 * stored sound preference.
 */
package de.ralvivex.naru.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.ralvivex.naru.AboutActivity;
import de.ralvivex.naru.ContributeActivity;
import de.ralvivex.naru.R;
import de.ralvivex.naru.adapter.RssExpandableListAdapter;
import de.ralvivex.naru.data.Category;
import de.ralvivex.naru.data.RssItem;
import de.ralvivex.naru.data.Settings;
import de.ralvivex.naru.service.RssService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RssFragment extends Fragment implements ExpandableListView.OnChildClickListener {
    /**
     * Newest item of the list as it was just before a refresh; null on first load or when no
     * adapter existed, which makes any non-empty result count as an update with sound but no count
     * message.
     */
    private RssItem latestRssItem = null;
    private View view;
    private ProgressBar progressBar;
    private ExpandableListView listView;
    private Settings settings = new Settings();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance, including its view and fields, across configuration
        // changes, which is what lets onCreateView reuse the old view below.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once; on later calls the retained view still belongs to the previous
        // container and must be detached first, because a view can have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_rss_show, container, false);

            progressBar = view.findViewById(R.id.progressBar);
            listView = view.findViewById(R.id.listView);
            listView.setOnChildClickListener(this);
            listView.setSoundEffectsEnabled(false); // disable the plopping sound when clicking an item in list

            View header = inflater.inflate(R.layout.rss_list_header, listView, false);
            listView.addHeaderView(header);

            // Only the first creation triggers a fetch; a recreated screen keeps the list already
            // loaded.
            startService();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }

        // Listeners are set on every call, after the reuse branch, so both a new and a reused view
        // get them.
        ImageButton buttonRefresh = view.findViewById(R.id.buttonRefresh);
        buttonRefresh.setSoundEffectsEnabled(false); // disable the plopping sound when clicking the button
        buttonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshService();
            }
        });

        ImageButton buttonAdd = view.findViewById(R.id.buttonAdd);
        buttonAdd.setSoundEffectsEnabled(false); // disable the plopping sound when clicking the button
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ContributeActivity.class);
                startActivity(intent);
            }
        });

        ImageButton buttonInfo = view.findViewById(R.id.buttonInfo);
        buttonInfo.setSoundEffectsEnabled(false); // disable the plopping sound when clicking the button
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });

        final ImageButton soundSettingButton = view.findViewById(R.id.buttonSound);
        soundSettingButton.setSoundEffectsEnabled(false); // disable the plopping sound when clicking the button
        // loading user settings for sound preference
        if (settings.getPlaySound(getActivity())) {
            soundSettingButton.setImageResource(R.drawable.ic_action_volume_on);
        } else {
            soundSettingButton.setImageResource(R.drawable.ic_action_volume_muted);
        }
        soundSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle user setting for sound
                settings.setPlaySound(getActivity(), !settings.getPlaySound(getActivity()));
                if (settings.getPlaySound(getActivity())) {
                    soundSettingButton.setImageResource(R.drawable.ic_action_volume_on);
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_sound_on), Toast.LENGTH_LONG).show();
                } else {
                    soundSettingButton.setImageResource(R.drawable.ic_action_volume_muted);
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_sound_off), Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    /**
     * Takes the adapter's newest item before fetching so the coming result can be compared against
     * it, then shows the progress bar until the result handler hides it.
     */
    public void refreshService() {
        RssExpandableListAdapter adapter = (RssExpandableListAdapter) listView.getExpandableListAdapter();
        latestRssItem = null;
        if (adapter != null) {
            latestRssItem = adapter.getLatestRssItem();
        }
        progressBar.setVisibility(View.VISIBLE);
        startService();
    }

    /**
     * The receiver travels in the intent extras so the service can send the item list back to this
     * fragment.
     */
    private void startService() {
        Intent intent = new Intent(getActivity(), RssService.class);
        intent.putExtra("receiver", resultReceiver);
        getActivity().startService(intent);
    }

    private void playAudio() {
        if (settings.getPlaySound(getActivity())) {
            // A new player is made for each sound and released in the completion callback, so
            // every playback frees its own resources.
            MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.feedupdate);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        }
    }

    /**
     * The Handler uses the looper of the thread that builds the fragment, so results are delivered
     * on that thread, where the views can be touched.
     */
    private final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The screen may have been left before the feed came in; then nothing is shown.
            if (!isAdded()) {
                return;
            }
            // Expects the list under the key "items"; a missing or empty list shows the read error
            // and leaves the list unchanged.
            List<RssItem> items = (List<RssItem>) resultData.getSerializable("items");

            if (items != null && !items.isEmpty()) {
                populateListAdapter(items);

                // sort RssItems by pubDate, latest first
                Collections.sort(items);

                boolean playSound = false;
                int amountNewFeeds = 0;
                if (latestRssItem == null) {
                    playSound = true;
                } else {
                    // Counts items strictly newer than the remembered one. With the remembered
                    // item at 10:00 and results at 10:05, 10:30 and 09:50, two are new, the sound
                    // plays and the message shows 2; an equal time does not count.
                    for (RssItem rssItem : items) {
                        if (latestRssItem.getPubDate().compareTo(rssItem.getPubDate()) < 0) {
                            playSound = true;
                            amountNewFeeds += 1;
                        }
                    }
                }
                if (playSound) {
                    playAudio();
                    if (amountNewFeeds > 0) {
                        Toast.makeText(getActivity(), String.format(getResources().getString(R.string.text_feedupdate_true), amountNewFeeds), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // No entry is newer, so the user gets a no-update message and no sound.
                    Toast.makeText(getActivity(), R.string.text_feedupdate_false, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getActivity(), R.string.error_reading_rss, Toast.LENGTH_LONG).show();
            }
            // Runs for every delivered result, success or error, so the progress bar does not stay
            // visible after a refresh.
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Builds the group list and child map for a new adapter; an item joins a group only when its
     * category string matches the group's name exactly.
     */
    private void populateListAdapter(List<RssItem> items) {
        List<Category> listDataHeader = new ArrayList<>();
        HashMap<String, List<RssItem>> listDataChild = new HashMap<>();

        for (RssItem item : items) {
            String categoryName = item.getCategory();
            Category category = new Category(getActivity(), categoryName);
            // contains uses Category.equals, so each distinct name appears once; the check scans
            // the whole list for every item.
            if (!listDataHeader.contains(category)) {
                listDataHeader.add(category);
            }
        }
        // sort categories by position
        Collections.sort(listDataHeader);

        for (Category category : listDataHeader) {
            ArrayList<RssItem> childList = new ArrayList<>();
            for (RssItem item : items) {
                if (category.getCategoryName().equals(item.getCategory())) {
                    childList.add(item);
                }
            }

            listDataChild.put(category.getCategoryName(), childList);
        }
        RssExpandableListAdapter adapter = new RssExpandableListAdapter(getActivity(), listDataHeader, listDataChild, items);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        RssExpandableListAdapter adapter = (RssExpandableListAdapter) listView.getExpandableListAdapter();
        RssItem rssItem = (RssItem) adapter.getChild(groupPosition, childPosition);

        if (rssItem.isSelectedInView()) {
            Uri uri = Uri.parse(rssItem.getLink());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            String desc = "";
            if (rssItem.getDescription() != null) {
                desc = "<p>&nbsp;&nbsp;&nbsp;&nbsp;" + rssItem.getDescription() + "</p>";
            }
            String title = "<b>" + rssItem.getTitle() + "</b>";
            String newTitle = rssItem.getPubTime() + " [" + rssItem.getSource() + "] " + title + desc;
            TextView listChildText = (TextView) view;
            // Html.fromHtml turns the markup into styled text, so any markup inside the feed's
            // description is rendered as well.
            listChildText.setText(Html.fromHtml(newTitle));
            rssItem.setSelectedInView(true);
        }
        // Returning false reports the click as not handled by this listener.
        return false;
    }
}
