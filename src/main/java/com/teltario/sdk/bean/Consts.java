/*
 * Holds cache key names and a cache folder under the "sdCard" storage location, which is created
 * when the class loads.
 */
package com.teltario.sdk.bean;

import com.teltario.sdk.utils.ExternalStorage;

import java.io.File;

public class Consts {
    public static String USERNAME_CACHE_KEY = "zq_username";
    public static String PASSWROD_CACHE_KEY = "zq_password";
    public static final File CACHE_FOLDER = new File(
            ExternalStorage.getAllStorageLocations().get("sdCard"),
            "ZHIQUSDK"
    );

    static {
        CACHE_FOLDER.mkdirs();
    }
}
