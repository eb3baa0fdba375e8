/*
 * Returns the device manufacturer string from Build.
 */
package com.valdelix.gxszxc.utils;

import android.os.Build;

public class Utils {

    /**
     * 获取设备厂商，如 "HUAWEI"
     */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }
}
