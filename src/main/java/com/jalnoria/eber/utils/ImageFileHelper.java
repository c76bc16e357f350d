/*
 * Helpers for picture files: copying a content Uri into a temporary file in the cache directory,
 * and naming a timestamped JPEG file in the app's external pictures directory. The copy is static
 * and needs only the caller's context and resolver. Naming uses the context and the date and time
 * formatters held by ResponseParser's shared instance.
 */
package com.jalnoria.eber.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.jalnoria.eber.parse.ResponseParser;
import com.zaincar.client.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ImageFileHelper {

    private Context context;
    private ResponseParser dateFormatters;

    public ImageFileHelper(Context context) {
        dateFormatters = ResponseParser.getInstance();
        this.context = context;
    }

    /**
     * Close failures are swallowed so that cleanup in finally never replaces the result or the
     * error of the copy.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignore) {
        }
    }

    public static File copyUriToTempFile(Context context, ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        FileInputStream input = null;
        FileOutputStream output = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // Any IOException from opening the Uri, creating the temp file or copying makes the
            // method return null; the three handles are closed in finally either way.
            parcelFileDescriptor = resolver.openFileDescriptor(uri, "r");
            FileDescriptor descriptor = parcelFileDescriptor.getFileDescriptor();
            input = new FileInputStream(descriptor);
            String tempFilePath = createTempImageFile(context);
            output = new FileOutputStream(tempFilePath);
            byte[] buffer = new byte[4096];
            int n;

            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            return new File(tempFilePath);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
            closeQuietly(parcelFileDescriptor);
        }
    }

    private static String createTempImageFile(Context context) throws IOException {
        // createTempFile puts a unique part between "image" and "tmp", so parallel copies get
        // separate files; because the suffix has no dot, names end in "tmp" rather than ".tmp".
        File tempFile = File.createTempFile("image", "tmp", context.getCacheDir());
        return tempFile.getAbsolutePath();
    }

    public File createImageFile() {
        Date now = new Date();
        // Only the path is built and nothing is written to disk; when the picture directory is
        // null, new File takes the name alone as a relative path.
        String timeStamp = dateFormatters.dateFormat.format(now) + "_" + dateFormatters.timeFormat.format(now);
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File storageDir = getPictureDirectory();
        return new File(storageDir, imageFileName);
    }

    public File getPictureDirectory() {
        String state = Environment.getExternalStorageState();
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // App-specific pictures directory on external storage.
            file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // mkdirs returns false when the directory already exists, so failure is reported only
            // if the directory is still missing afterwards; a null from getExternalFilesDir is
            // returned as is.
            if (file != null && !file.mkdirs() && !file.exists()) {
                Log.d("CameraSample", "failed to create directory");
                return null;
            }
        } else {
            Log.v(context.getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return file;
    }
}
