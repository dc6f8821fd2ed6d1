/*
 * Builds the launcher screen in code: a root FrameLayout holding a vertical menu with a 30 sp
 * title, then passes both layouts to SupportDialog.attach.
 */
package com.syririx.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Launcher activity: shows the app's menu and attaches the support overlay below it. */
public final class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Menú");
        title.setTextSize(30f);
        body.addView(title);
        root.addView(body);
        setContentView(root);
        // Runs after setContentView; root receives the overlay, and body is the menu that gets
        // compacted and gains the support button.
        SupportDialog.attach(this, root, body);
    }
}
