// Stand-in for the live-push screen of a streaming service's SDK, which is not part of this
// project. utils.ActivityUtil starts it by class name.
package com.valdelix.gxszxc.stub;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the live it was handed as "key: value" lines.
 */
public class LivePushActivity extends Activity {

    /** The string extras utils.ActivityUtil hands over; goods is a JSON list. */
    private static final String[] KEYS = {"name", "user_id", "nickname", "avatar", "thumb",
            "push_url", "live_id", "user_sig", "goods"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        for (String key : KEYS) {
            text.append(key).append(": ").append(getIntent().getStringExtra(key)).append('\n');
        }
        TextView textView = new TextView(this);
        textView.setText(text);
        setContentView(textView);
    }
}
