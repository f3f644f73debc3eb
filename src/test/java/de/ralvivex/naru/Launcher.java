/*
 * Plays the system's part around the app inside Robolectric. start sets up MainActivity, runs the
 * RssService start that the activity queued, then prints each list row and the latest toast.
 * runService and shownRows are static so that MainActivityTest repeats exactly this sequence;
 * runService must follow a service start by the app.
 */
package de.ralvivex.naru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import de.ralvivex.naru.service.RssService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app with Robolectric as its host: run as `mvn test -Dtest=Launcher` while the feed
 * server (stubs/FeedServer.java) runs. It prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        // Empty media info for every data source lets ShadowMediaPlayer accept the app's sound
        // instead of rejecting an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        runService();
        shownRows(activity).forEach(System.out::println);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** The host's part: runs the service that the app started, on the main thread. */
    static void runService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // handleIntent calls onHandleIntent on the test thread, so the fetch has finished when
        // this returns; each call consumes one queued start.
        Robolectric.buildIntentService(RssService.class, started).create().handleIntent();
        // Idling runs whatever the result delivery queued on the main thread before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each header row, then the rows under it, indented. */
    static List<String> shownRows(Activity activity) {
        ExpandableListView list = activity.findViewById(R.id.listView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        // A null adapter yields no rows; children are listed whether or not their group is
        // expanded on screen.
        for (int group = 0; adapter != null && group < adapter.getGroupCount(); group++) {
            rows.add(((TextView) adapter.getGroupView(group, true, null, list)).getText().toString());
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                rows.add("  " + ((TextView) adapter.getChildView(group, child, false, null, list)).getText());
            }
        }
        return rows;
    }
}
