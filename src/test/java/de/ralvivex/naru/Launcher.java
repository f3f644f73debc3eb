package de.ralvivex.naru;

import static org.robolectric.Shadows.shadowOf;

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

/**
 * Starts the app with Robolectric as its host: run as `mvn test -Dtest=Launcher` while the feed
 * server (stubs/FeedServer.java) runs. It prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // the host runs the service that the activity started, on the main thread
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(RssService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        ExpandableListView list = activity.findViewById(R.id.listView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; adapter != null && group < adapter.getGroupCount(); group++) {
            System.out.println(((TextView) adapter.getGroupView(group, true, null, list)).getText());
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                System.out.println("    " + ((TextView) adapter.getChildView(group, child, false, null, list)).getText());
            }
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
