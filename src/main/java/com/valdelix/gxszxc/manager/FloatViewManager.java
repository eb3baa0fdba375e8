/*
 * Process-wide singleton that owns one music floating window, tracks whether it is on screen and
 * keeps the icon URL and title used when it is tapped. The Context overload creates the view if
 * needed. The no-argument overload only re-shows a view that hideMusicFloatView(false) kept. The
 * class also checks the overlay permission through AppOpsManager by reflection and opens the
 * system settings page to grant it.
 */
package com.valdelix.gxszxc.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.valdelix.gxszxc.widget.floatview.MusicFloatView;

import java.lang.reflect.Method;

/**
 * 显示播放音频浮窗的管理器
 */
public class FloatViewManager {

  private final String tag = getClass().getSimpleName();
  private MusicFloatView musicFloatView;

  private String detailIconUrl;
  private String detailTitle;

  //  记录是否已经显示
  private boolean isShow = false;

  //  是否显示浮窗权限提示
  private boolean showFloatPermissionTips = true;

  private static class SingleHolder {

    /**
     * Holder idiom: the instance is created when getInstance is first called.
     */
    private final static FloatViewManager instance = new FloatViewManager();
  }

  public static FloatViewManager getInstance() {
    return SingleHolder.instance;
  }

  /**
   * 显示音频模块浮窗
   */
  public void showMusicFloatView(Context context) {
    // The view is built with the first Context passed in; later contexts are ignored until a hide
    // discards the view.
    if (musicFloatView == null) {
      musicFloatView = new MusicFloatView(context);
    }
    // The first call shows the view, and later calls while it is visible only refresh its data;
    // either way the play status is reset.
    if (!isShow) {
      musicFloatView.show();
      isShow = true;
    } else {
      musicFloatView.updateData();
    }
    musicFloatView.resetPlayStatus();
  }

  /**
   * 显示音频模块浮窗
   */
  public void showMusicFloatView() {
    // Re-shows only a view that is still held and currently hidden, and does nothing after a
    // destroying hide.
    if (!isShow && musicFloatView != null) {
      musicFloatView.show();
      isShow = true;
      musicFloatView.resetPlayStatus();
    }
  }

  /**
   * 隐藏浮窗
   */
  public void hideMusicFloatView() {
    // Always discards the view, so the next showMusicFloatView(Context) builds a new one.
    if (musicFloatView != null && isShow) {
      musicFloatView.hide();
      musicFloatView = null;
      isShow = false;
    }
  }

  /**
   * 隐藏浮窗
   */
  public void hideMusicFloatView(boolean destroy) {
    if (musicFloatView != null && isShow) {
      musicFloatView.hide();
      // Passing false keeps the view so the no-argument showMusicFloatView can bring it back.
      if (destroy) {
        musicFloatView = null;
      }
      isShow = false;
    }
  }

  /**
   * 设置点击浮窗跳转所需要的数据
   */
  public void setFloatData(String detailIconUrl, String detailTitle) {
    this.detailIconUrl = detailIconUrl;
    this.detailTitle = detailTitle;
  }

  public String getDetailIconUrl() {
    return detailIconUrl;
  }

  public String getDetailTitle() {
    return detailTitle;
  }

  /**
   * 检查浮窗权限
   */
  public boolean checkFloatPermission(Context context) {
    try {
      Object object = context.getSystemService(Context.APP_OPS_SERVICE);
      if (object == null) {
        return false;
      }
      // Calls AppOpsManager.checkOp(op, uid, packageName) by reflection; any exception, including
      // a missing method, falls through to return false.
      Method method = object.getClass().getMethod("checkOp", int.class, int.class, String.class);
      if (method == null) {
        return false;
      }
      // 24 为 OP_SYSTEM_ALERT_WINDOW，返回 0 表示允许
      Integer mode = (Integer) method.invoke(object, 24, Binder.getCallingUid(),
          context.getPackageName());
      return mode == 0;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 请求浮窗权限
   */
  public void requestFloatPermission(Context context) {
    // Below API 23 nothing happens. Otherwise it opens this package's overlay settings page, and
    // the result is not reported back, so callers must check again afterwards.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
      intent.setData(Uri.parse("package:" + context.getPackageName()));
      context.startActivity(intent);
    }
  }

  /**
   * Defaults to true; this class only stores the flag, and callers decide when to show the tip.
   */
  public boolean isShowFloatPermissionTips() {
    return showFloatPermissionTips;
  }

  public void setShowFloatPermissionTips(boolean showFloatPermissionTips) {
    this.showFloatPermissionTips = showFloatPermissionTips;
  }

  public boolean isShow() {
    return isShow;
  }
}
