/*
 * Starts the live-push screen by class name instead of by class reference. It passes the broadcast
 * and anchor details as string extras and the goods list as one JSON string.
 */
package com.valdelix.gxszxc.utils;

import android.content.Context;
import android.content.Intent;

import com.valdelix.gxszxc.bean.GoodsBean;

import java.util.List;

public class ActivityUtil {
    /**
     * setClassName uses this string as given, so it must match an activity declared in the app;
     * otherwise startActivity throws ActivityNotFoundException.
     */
    private static final String LIVE_PUSH_ACTIVITY = "com.valdelix.gxszxc.stub.LivePushActivity";

    /**
     * 打开直播推流界面，直播和主播信息以字符串 extra 传入，商品列表为 JSON。
     */
    public static void startPublishActivity(Context context, String name, String userId, String nickname,
                                            String avatar, String thumb, String pushurl, String liveId,
                                            String userSig, List<GoodsBean> goods) {
        Intent intent = new Intent();
        intent.setClassName(context, LIVE_PUSH_ACTIVITY);
        intent.putExtra("name", name);
        intent.putExtra("user_id", userId);
        intent.putExtra("nickname", nickname);
        intent.putExtra("avatar", avatar);
        intent.putExtra("thumb", thumb);
        intent.putExtra("push_url", pushurl);
        intent.putExtra("live_id", liveId);
        intent.putExtra("user_sig", userSig);
        // Gson writes a null goods list as the text "null", and an empty list as "[]".
        intent.putExtra("goods", JsonUtil.toJson(goods));
        context.startActivity(intent);
    }
}
