package com.teltario.sdk.utils;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ExternalStorage {
    /** The storage places by name: "sdCard" is the external storage. */
    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> locations = new HashMap<String, File>();
        // Only this one entry is put in, whatever other storage the device has.
        locations.put("sdCard", Environment.getExternalStorageDirectory());
        return locations;
    }
}
