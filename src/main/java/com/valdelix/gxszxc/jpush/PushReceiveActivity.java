/*
 * Handles an opened push notification without showing a UI of its own. It reads the push payload
 * from the intent, parses it into a JPushBean, and then opens the linked page. If HomeActivity is
 * already tracked by AppManager it opens WebActivity directly; otherwise it starts
 * LauncherActivity with the link details. It finishes itself on every path.
 */
package com.valdelix.gxszxc.jpush;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.valdelix.gxszxc.bean.jpush.HWPushBean;
import com.valdelix.gxszxc.bean.jpush.JPushBean;
import com.valdelix.gxszxc.manager.AppManager;
import com.valdelix.gxszxc.ui.base.BaseActivity;
import com.valdelix.gxszxc.ui.home.HomeActivity;
import com.valdelix.gxszxc.ui.launcher.LauncherActivity;
import com.valdelix.gxszxc.ui.web.WebActivity;
import com.valdelix.gxszxc.utils.JsonUtil;
import com.valdelix.gxszxc.utils.LogUtil;
import com.valdelix.gxszxc.utils.Utils;

public class PushReceiveActivity extends BaseActivity {

    private final String tag = this.getClass().getSimpleName();

    /**
     * The payload's type is compared with "permalink"; any other type, including "article", yields
     * false for the permalink flag.
     */
    public static final String TYPE_PERMALINK = "permalink";
    public static final String TYPE_ARTICLE = "article";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The payload can arrive either as a JSON string under EXTRA_EXTRA, as JPushReceiver sends
        // it, or as the intent's data string.
        String extra = getIntent().getStringExtra(JPushInterface.EXTRA_EXTRA);
        String dataString = getIntent().getDataString();

        LogUtil.i(tag, "extra=" + extra);
        LogUtil.i(tag, "data=" + dataString);
        String manufacturer = Utils.getDeviceManufacturer();
        LogUtil.i(tag,"deviceName=" + manufacturer);

        JPushBean pushBean;

        // On devices reporting "huawei" in any letter case, the payload is read from the data
        // string as an HWPushBean whose n_extras holds the JPushBean; on other devices it comes
        // from the extra.
        if(manufacturer.toLowerCase().equals("huawei")){
            HWPushBean hwPushBean = JsonUtil.fromJson(dataString, HWPushBean.class);
            pushBean = hwPushBean != null ? hwPushBean.getN_extras() : null;
        }else {
            pushBean = JsonUtil.fromJson(extra, JPushBean.class);
        }
        // A payload that is missing or cannot be parsed ends the activity without navigating.
        if (pushBean == null) {
            finish();
            return;
        }
        // A tracked HomeActivity means the app is already running, so the web page opens at once;
        // otherwise the launcher receives INTENT_IS_JPUSH with the link and permalink flag and
        // opens the page itself.
        if (AppManager.getInstance().getActivity(HomeActivity.class) != null) {
            WebActivity.startWebActivity(this, pushBean.getPermalink(), pushBean.getType().equals(TYPE_PERMALINK), true);
        } else {
            Intent intent = new Intent(this, LauncherActivity.class);
            intent.putExtra(LauncherActivity.INTENT_IS_JPUSH, true);
            intent.putExtra(LauncherActivity.INTENT_LINK, pushBean.getPermalink());
            intent.putExtra(LauncherActivity.INTENT_IS_PERMALINK, pushBean.getType().equals(TYPE_PERMALINK));
            startActivity(intent);
        }
        // Finishing after dispatch keeps this activity out of the back stack.
        finish();
    }
}
