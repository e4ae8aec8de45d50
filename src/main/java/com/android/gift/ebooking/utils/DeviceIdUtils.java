/*
 * Provides a device identifier kept under the "uuid" preference key and mirrored in a cache file.
 * getDeviceId first uses a stored value, then the phone's IMEI when READ_PHONE_STATE is granted,
 * then an id from getOrCreateUuid, and prefixes every result with "EBK". The static deviceId holds
 * the last value it resolved.
 */
package com.android.gift.ebooking.utils;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Random;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @描述 获取uudi
 */

public class DeviceIdUtils {
    /**
     * Last identifier resolved by getDeviceId, without the prefix; it is shared across the whole
     * process.
     */
    public static String deviceId;

    /**
     * 生成/获取uuid
     */
    public static String getOrCreateUuid(Context context) {
        String uuid = PreferenceUtils.getStringOrNull(context, "uuid");
        if (!StringUtils.isEmpty(uuid)) {
            return uuid;
        }

        // The cache file is a second source; a value found there is copied back into preferences
        // so the next call stops at the first check.
        uuid = CacheFileUtils.readCacheFile("uuid");
        if (!StringUtils.isEmpty(uuid)) {
            PreferenceUtils.putString(context, "uuid", uuid);
            return uuid;
        }

        StringBuilder uuidBuilder = new StringBuilder();
        Random random = new Random();

        for (int i = 0; i < 32; i++) {
            // Each step appends a decimal number from 0 to 31, so the id has 32 to 64 digits
            // rather than a fixed length.
            uuidBuilder.append(random.nextInt(32));
        }
        uuid = uuidBuilder.toString();

        CacheFileUtils.writeCacheFile("uuid", uuid);
        PreferenceUtils.putString(context, "uuid", uuid);
        return uuid;
    }

    /**
     * 优先取已保存的uuid，其次取imei，最后生成uuid
     */
    public static String getDeviceId(Context context) {
        final String uuid = PreferenceUtils.getStringOrNull(context, "uuid");
        if (!StringUtils.isEmpty(uuid)) {
                deviceId = uuid;
            return "EBK" + deviceId;
        }

        if (StringUtils.isEmpty(deviceId)) {
            String imei = null;
            try {
                if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    // An IMEI that contains a run of thirteen zeros is treated as unusable.
                    if (!StringUtils.isEmpty(imei) && !imei.contains("0000000000000")) {
                        deviceId = imei;
                        // Storing the IMEI under "uuid" makes later calls return it from the first
                        // check.
                        PreferenceUtils.putString(context, "uuid", deviceId);
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            // No usable IMEI (none, empty or all zeros) falls back to the uuid, with the same
            // prefix as every other call.
            if (StringUtils.isEmpty(deviceId)) {
                deviceId = getOrCreateUuid(context);
                return "EBK" + deviceId;
            }
            return "EBK" + imei;
        } else {
            return "EBK" + deviceId;
        }
    }

}
