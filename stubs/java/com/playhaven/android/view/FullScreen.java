// Stand-in for PlayHaven's full-screen placement activity: shows the placement's name.
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows only the placement name as text, and a missing extra shows nothing.
 */
public class FullScreen extends Activity {
    private static final String PLACEMENT = "placement";

    public static Intent createIntent(Context context, String placement) {
        return new Intent(context, FullScreen.class).putExtra(PLACEMENT, placement);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(PLACEMENT));
        setContentView(text);
    }
}
