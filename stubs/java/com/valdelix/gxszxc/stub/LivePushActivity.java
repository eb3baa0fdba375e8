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

    private static final String[] KEYS = {"name", "userId", "nickname", "avatar", "thumb",
            "pushurl", "liveId", "userSig", "goods"};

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
