/*
 * Returns one persistent device id, kept in a file at FileUtil.deviceIdFilePath and in a
 * DeviceIdStore, and cached in a static field once found. If the file is missing, it is filled
 * from the store, or from a new random UUID that is then saved to both places. If the file exists,
 * its content is used and copied into the store.
 */
package com.main.video.util;

import android.content.Context;

import com.main.video.activity.DeviceIdStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceIdUtil {
    private static String deviceId = null;
    private static DeviceIdStore idHelper = null;
    private static Context appContext = null;

    public static synchronized String getDeviceId(Context context) {
        // The context is updated on every call, but the store is built only once, with whichever
        // context is current the first time it is needed.
        appContext = context;

        if (null == deviceId) {
            File file = new File(FileUtil.deviceIdFilePath);

            try {
                if (!file.exists()) {
                    deviceId = getIdHelper().readId();
                    if (null != deviceId) {
                        writeIdFile(file, deviceId);
                        return deviceId;
                    }
                    else {
                        // With no stored id, writeIdFile generates a UUID, writes it and saves it
                        // to the store. The file is then read back, so the cached value matches
                        // what was written.
                        writeIdFile(file, null);
                        deviceId = readIdFile(file);
                    }
                }
                else {
                    deviceId = readIdFile(file);
                    getIdHelper().saveId(deviceId);
                }

            } catch (Exception e) {
                // Errors are only printed; if deviceId is still null, the next call tries again.
                e.printStackTrace();
            }
        }
        return deviceId;
    }

    private static DeviceIdStore getIdHelper() {
        if (null == idHelper) {
            idHelper = new DeviceIdStore(appContext);
        }

        return idHelper;
    }

    private static String readIdFile(File id) throws IOException {
        RandomAccessFile f = new RandomAccessFile(id, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();

        return new String(bytes);
    }

    private static void writeIdFile(File id, String dId) throws IOException {
        FileUtil.ensureDirectories();

        FileOutputStream out = new FileOutputStream(id);
        String uuid = null;
        if (null != dId) {
            uuid = dId;
        }
        else {
            uuid = UUID.randomUUID().toString();
        }

        out.write(uuid.getBytes());
        out.close();

        if (null == dId) {
            getIdHelper().saveId(uuid);
        }
    }
}
