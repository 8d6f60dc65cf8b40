package com.obrinia.myvideos.objects;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * Turns a folder picked with the system's folder picker into a file path.
 */
public class FileUtil {

    private static final String PRIMARY_VOLUME = "primary";

    /**
     * The absolute path of the folder a document URI of the external-storage provider names (its
     * id is "volume:relative/path"), on the primary volume or on an SD card. "/" when the volume is
     * not found, which the caller takes as "no folder picked".
     */
    public static String getFullPathFromTreeUri(Uri treeUri, Context con) {
        if (treeUri == null) {
            return null;
        }
        String documentId = DocumentsContract.getDocumentId(treeUri);
        int colon = documentId.indexOf(':');
        String volumeId = colon >= 0 ? documentId.substring(0, colon) : documentId;
        String relativePath = colon >= 0 ? documentId.substring(colon + 1) : "";

        String volumePath = getVolumePath(volumeId, con);
        if (volumePath == null) {
            return File.separator;
        }
        if (volumePath.endsWith(File.separator)) {
            volumePath = volumePath.substring(0, volumePath.length() - 1);
        }
        if (relativePath.endsWith(File.separator)) {
            relativePath = relativePath.substring(0, relativePath.length() - 1);
        }
        return relativePath.isEmpty() ? volumePath : volumePath + File.separator + relativePath;
    }

    /** The root of the storage volume with that id: "primary" or an SD card's UUID. */
    private static String getVolumePath(String volumeId, Context context) {
        if (PRIMARY_VOLUME.equals(volumeId)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                if (volumeId.equals(volume.getUuid())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && volume.getDirectory() != null) {
                        return volume.getDirectory().getAbsolutePath();
                    }
                    // Before Android 11 a removable volume is mounted under /storage by its UUID.
                    return "/storage/" + volumeId;
                }
            }
            return null;
        }
        // Before Android 7 the volumes can't be listed; removable ones are mounted by UUID.
        return volumeId.isEmpty() ? null : "/storage/" + volumeId;
    }
}
