/*
 * Singleton that shows the app's dialogs: a loading dialog it keeps so it can be dismissed later,
 * an update dialog fed from an UpdateBean, and share dialogs. The update and share dialogs are
 * created and shown on each call, and no reference to them is kept. Two of the share overloads
 * strip the ssoToken parameter from the URL before passing it on.
 */
package com.valdelix.gxszxc.manager;

import android.content.Context;

import com.valdelix.gxszxc.bean.UpdateBean;
import com.valdelix.gxszxc.ui.dialog.LoadingDialog;
import com.valdelix.gxszxc.ui.dialog.ShareDialog;
import com.valdelix.gxszxc.ui.dialog.UpdateDialog;
import com.valdelix.gxszxc.utils.AppUtils;

/**
 * 窗口管理类
 */
public class DialogManager {
    private DialogManager() {
    }

    /**
     * Holder idiom: the JVM creates the instance when getInstance first loads this class, so
     * creation is lazy and thread-safe.
     */
    private static class SingleHolder {
        private static DialogManager instance = new DialogManager();
    }

    public static DialogManager getInstance() {
        return SingleHolder.instance;
    }

    /**
     * Only the most recent loading dialog is tracked; a second show replaces the reference, and
     * hide then dismisses only that newer dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * 显示加载进度条窗口
     */
    public void showLoadingDialog(Context context) {
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
    }

    /**
     * 关闭加载进度弹窗
     */
    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 显示更新弹窗
     */
    public void showUpdateDialog(Context context, UpdateBean updateBean) {
        UpdateDialog dialog = new UpdateDialog(context);
        // The dialog is shown before showLogic receives the update data.
        dialog.show();
        dialog.showLogic(updateBean.getData());
    }

    /**
     * 显示分享弹窗
     */
    public void showShareDialog(Context context, String title, String url) {
        // This overload shares the URL unchanged, with empty icon and id values.
        ShareDialog shareDialog = new ShareDialog(context, title, url, "", "");
        shareDialog.show();
    }

    public void showShareDialog(Context context, String title, String url,String icon,String id) {
        // Removes the ssoToken query parameter so the shared link does not carry it.
        String shareUrl = AppUtils.getInstance().deleteParamsForUrl("ssoToken", url);
        ShareDialog shareDialog = new ShareDialog(context, title, shareUrl,icon,id);
        shareDialog.show();
    }

    public void showShareDialog(Context context, String title, String url, String icon, String id, ShareDialog.Listener listener) {
        url = AppUtils.getInstance().deleteParamsForUrl("ssoToken", url);
        ShareDialog shareDialog = new ShareDialog(context, title, url, icon, id, listener);
        shareDialog.show();
    }

}
