/*
 * Shows the contribute screen: inflates activity_contribute as its only content and keeps no
 * state.
 */
package de.ralvivex.naru;

import android.app.Activity;
import android.os.Bundle;

public class ContributeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute);
    }
}
