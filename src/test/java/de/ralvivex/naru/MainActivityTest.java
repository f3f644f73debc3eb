/*
 * Drives MainActivity end to end under Robolectric, against an in-process HTTP server on the
 * loopback port that the app's feed URL names. Each test sets the feed field, then starts or
 * refreshes the activity and calls Launcher.runService, so the queued RssService fetches that
 * text. It then checks rows, toasts, sound count, icons and started intents. The server reads feed
 * on every request, so the field must be set before the run it is meant for.
 */
package de.ralvivex.naru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;
    private String feed;
    /**
     * Counts the MediaPlayers created, which the tests treat as sounds played.
     */
    private int sounds;
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        // With UTC as the default zone, row times match the +0000 pubDates: 09:30 shows as 09:30.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            sounds++;
            player = shadow;
        });
        // serves the feed at the app's rss_url
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        server.createContext("/rss", exchange -> {
            byte[] body = feed.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // stop(0) releases the port at once, so the next test can bind it again.
        server.stop(0);
    }

    private static String item(String title, String category, String time, String more) {
        // All items share one date and get their link from the title; time is HH:mm, and more is
        // raw XML placed after pubDate, such as a source element.
        return "<item><title>" + title + "</title><link>http://localhost/" + title + "</link><category>" + category
                + "</category><pubDate>Wed, 16 Dec 2026 " + time + ":00 +0000</pubDate>" + more + "</item>";
    }

    private static String feed(String... items) {
        return "<rss version=\"2.0\"><channel>" + String.join("", items) + "</channel></rss>";
    }

    private ActivityController<MainActivity> start() {
        // setup runs the activity through resume, by which point the app has queued the service
        // start that runService consumes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.runService();
        return controller;
    }

    private void refresh(Activity activity, String newFeed) {
        feed = newFeed;
        // The click queues a new service start, which runService then handles with the new feed.
        activity.findViewById(R.id.buttonRefresh).performClick();
        Launcher.runService();
    }

    @Test
    public void startShowsItemsUnderCategoryHeadersInOrder() {
        // The items come neither grouped nor in time order, and the last one has no pubDate, so
        // the service drops it.
        feed = feed(item("Cup", "Sport", "10:05", "<source> a.org </source>"),
                item("Budget", "Deutschland", "09:30", "<source>b.org</source>"),
                item("Summit", "International", "08:15", ""),
                item("Talks", "International", "09:00", "<source>d.org</source>"),
                "<item><title>Undated</title><category>Deutschland</category></item>");
        Activity activity = start().get();

        // Groups follow the fixed category order, with Sport unmatched and last. Within a group,
        // rows run oldest first (08:15 before 09:00), each as time, bracketed source and title; a
        // padded source shows trimmed and a missing one empty.
        assertEquals(List.of("International", "  08:15 [] Summit", "  09:00 [d.org] Talks",
                "Germany", "  09:30 [b.org] Budget",
                "Unkown category", "  10:05 [a.org] Cup"), Launcher.shownRows(activity));
        assertEquals(1, sounds);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, player.getState()); // released once played
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void leavingBeforeTheFeedArrivesShowsNothing() {
        feed = feed(item("Cup", "Sport", "10:05", ""));
        // The activity is destroyed before the queued service runs, so when the result arrives
        // there is no screen: no sound and no toast may follow.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Launcher.runService();
        assertEquals(0, sounds);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void unreadableFeedShowsErrorAndHidesProgress() {
        // This channel parses, so the bundle does carry items, only an empty list, yet the app
        // still reports the read error.
        feed = "<rss><channel></channel></rss>";
        Activity activity = start().get();
        assertEquals(activity.getString(R.string.error_reading_rss), ShadowToast.getTextOfLatestToast());

        // With the server stopped, the fetch fails and the bundle has no items; reset clears the
        // first toast, and the null feed is never read.
        server.stop(0);
        ShadowToast.reset();
        refresh(activity, null);
        assertEquals(activity.getString(R.string.error_reading_rss), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void refreshCountsStrictlyNewerItems() {
        feed = feed(item("Old", "Deutschland", "10:00", ""));
        Activity activity = start().get();

        // Only items newer than the newest one shown count: New at 10:05 is later than Old at
        // 10:00, while Old again and Older at 09:50 are not, which gives 1.
        refresh(activity, feed(item("New", "Deutschland", "10:05", ""), item("Old", "Deutschland", "10:00", ""),
                item("Older", "International", "09:50", "")));
        assertEquals("1 new items", ShadowToast.getTextOfLatestToast());
        assertEquals(2, sounds);

        // The original feed has nothing newer, so no sound plays and the count stays at 2.
        refresh(activity, feed);
        assertEquals(activity.getString(R.string.text_feedupdate_false), ShadowToast.getTextOfLatestToast());
        assertEquals(2, sounds);
    }

    @Test
    public void soundButtonTogglesStoredOption() {
        feed = feed(item("Old", "Deutschland", "10:00", ""));
        Activity activity = start().get();
        ImageButton button = activity.findViewById(R.id.buttonSound);
        assertEquals(R.drawable.ic_action_volume_on, shadowOf(button.getDrawable()).getCreatedFromResId());

        // Muting applies to later refreshes: the next new item still gets its toast but creates no
        // player, leaving only the sound from start.
        button.performClick();
        assertEquals(activity.getString(R.string.text_sound_off), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_volume_muted, shadowOf(button.getDrawable()).getCreatedFromResId());
        refresh(activity, feed(item("New", "Deutschland", "10:05", "")));
        assertEquals("1 new items", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sounds);

        // A second MainActivity shows the muted icon, so the stored option outlives the instance
        // that set it.
        ImageButton restarted = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.buttonSound);
        assertEquals(R.drawable.ic_action_volume_muted, shadowOf(restarted.getDrawable()).getCreatedFromResId());
        restarted.performClick();
        assertEquals(activity.getString(R.string.text_sound_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_volume_on, shadowOf(restarted.getDrawable()).getCreatedFromResId());
    }

    /**
     * Sends a down and then an up at one point 5 pixels inside the row's top-left corner; getLeft
     * and getTop are relative to the list.
     */
    private static void tap(View list, View row) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getLeft() + 5, row.getTop() + 5, 0));
        }
        // the list performs the click after the pressed state's duration
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void firstTapShowsDetailsSecondOpensLink() {
        feed = feed(item("Budget", "Deutschland", "09:30", "<source>b.org</source><description>Close vote</description>"));
        Activity activity = start().get();
        ExpandableListView list = activity.findViewById(R.id.listView);
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // the list's header, the group, then its child
        TextView row = (TextView) list.getChildAt(2);

        // The first tap shows details: the description joins the text, the title turns bold and no
        // activity starts.
        tap(list, row);
        Spanned text = (Spanned) row.getText();
        assertTrue(text.toString(), text.toString().startsWith("09:30 [b.org] Budget") && text.toString().contains("Close vote"));
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("Budget", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second tap on the same row opens the item's link as an ACTION_VIEW intent.
        tap(list, row);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/Budget", view.getDataString());
    }

    @Test
    public void rotationKeepsListWithoutNewRead() {
        feed = feed(item("Budget", "Deutschland", "09:30", ""));
        ActivityController<MainActivity> controller = start();
        // recreate destroys and rebuilds the activity; the list must come back from kept state,
        // without a new service start.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(List.of("Germany", "  09:30 [] Budget"), Launcher.shownRows(controller.get()));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void infoAndAddButtonsOpenTheirScreens() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        assertOpens(activity, R.id.buttonInfo, AboutActivity.class, R.string.text_about);
        assertOpens(activity, R.id.buttonAdd, ContributeActivity.class, R.string.text_contribute);
    }

    /**
     * Checks that the click started an intent for screen, then builds that screen from the intent
     * and compares the text of its content's first view, which must be a TextView.
     */
    private static void assertOpens(Activity activity, int button, Class<? extends Activity> screen, int text) {
        activity.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        View shown = ((ViewGroup) opened.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(text), ((TextView) shown).getText().toString());
    }
}
