/*
 * Hosts the feed screen; it only inflates activity_main, so all screen behavior comes from what
 * that layout holds.
 */
package de.ralvivex.naru;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds RssFragment through a <fragment> tag.
        setContentView(R.layout.activity_main);
    }
}
