/*
 * Requests a group of runtime permissions and reports one combined yes or no. It checks every
 * permission first. Only if one is missing does it add a headless fragment. That fragment launches
 * the system request from onCreate and, when the result comes back, calls back and removes itself.
 * The callback and the permissions are set on the fragment's fields before the transaction
 * commits.
 */
package com.valdelix.gxszxc.utils;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class PermissionUtil {

    public interface Callback {
        /**
         * @param isGranted 所有权限都已授予时为 true
         */
        void onResult(boolean isGranted);
    }

    /**
     * 申请全部权限：都已授予时立即回调 true，否则弹出系统申请，结果返回后回调。
     */
    public static void requestPermissionForAll(Callback callback, FragmentActivity activity, String... permissions) {
        // Starts as true and is cleared by any missing permission; with an empty array it stays
        // true and the callback fires at once.
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.onResult(true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.callback = callback;
        fragment.permissions = permissions;
        // The commit is asynchronous, so the fragment's onCreate, and with it the system request,
        // runs after this method has returned.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "PermissionUtil").commit();
    }

    /**
     * 无界面的 Fragment，负责发起申请并接收结果，结束后移除自己。
     */
    public static class PermissionFragment extends Fragment {
        private Callback callback;
        private String[] permissions;

        /**
         * Registered in a field initializer, because the Activity Result API needs registration to
         * happen before the fragment is created.
         */
        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    // The result maps each permission to whether it was granted. One false makes
                    // the answer false: {camera: true, mic: false} gives false.
                    callback.onResult(!result.containsValue(false));
                    getParentFragmentManager().beginTransaction().remove(this).commit();
                });

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            launcher.launch(permissions);
        }
    }
}
