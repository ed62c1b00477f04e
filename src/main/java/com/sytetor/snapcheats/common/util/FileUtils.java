package com.sytetor.snapcheats.common.util;

import android.app.RecoverableSecurityException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLDecoder;

public class FileUtils {
    //A RecoverableSecurityException (API 29+) is thrown back to the caller
    public static boolean deleteImage(Context context, Uri uri) {
        try {
            //Try the fancy contentProvider method of deleting an image
            context.getContentResolver().delete(uri,null,null);
            return true;
        } catch (Exception e) {
            // On Android 10 and later a RecoverableSecurityException goes back to the caller. Any
            // other failure falls through to the path-based and id-based attempts below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException) {
                //Throw this back so that it can be handled by the caller
                throw e;
            } else {
                //Try another way of deleting an image, where a file path is present in the uri
                String uriString = uri.toString();
                // If decoding fails, the raw uri string is used.
                try {
                    //convert to a normal string
                    uriString = URLDecoder.decode(uri.toString(), "utf-8");
                } catch (Exception ex) {}
                //Standard delete failed, try to delete traditionally

                //Split around the external images content uri
                String[] splitUri = uriString.split(MediaStore.Images.Media.EXTERNAL_CONTENT_URI+"/");
                if (splitUri.length == 1) {
                    //Remove identifier and convert string to file
                    String filePath = uri.toString();
                    if (filePath.startsWith("file://")) {
                        filePath = filePath.substring("file://".length());
                    }
                    filePath = Uri.decode(filePath);
                    File file = new File(filePath);
                    // A missing or read-only file falls through to return false.
                    if (file.exists() && file.canWrite()) {
                        boolean success = file.delete();
                        if (success) {
                            // Both notifications tell the media index that the file is gone.
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                        }

                        return success;
                    }
                } else if (splitUri.length == 2) {
                    //Try to get filename and use the content resolver to delete it
                    Uri delUri = uri;
                    if (!splitUri[0].isEmpty()) {
                        //There's some prefix address, since this is the relative path, build the new uri
                        String fileId = splitUri[1].split("/")[0];
                        delUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI+"/"+fileId);
                    }
                    // A failure in this second delete propagates to the caller.
                    context.getContentResolver().delete(delUri,null,null);
                    return true;
                }
            }
        }
        return false;
    }
}
