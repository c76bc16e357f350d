/*
 * Background task that shrinks a picture file to at most 1280 pixels on its longer side, turns it
 * upright from its EXIF orientation and writes it as a JPEG in the app's pictures directory.
 * doInBackground passes the input path to compressImage. That method first reads only the
 * dimensions, then decodes a subsampled bitmap, draws it scaled onto a bitmap of the target size,
 * rotates the result and saves it. onPostExecute hands the saved path, or null, to the listener,
 * so the listener must be set before the task finishes.
 */
package com.jalnoria.eber.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zaincar.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ImageCompressTask extends AsyncTask<String, Void, String> {
    private ResultListener listener;
    private Context context;

    public ImageCompressTask(Context context) {
        this.context = context;
    }

    /**
     * Picks the decode subsample factor: the smaller of the rounded height and width ratios, then
     * raised until the subsampled image has at most twice the requested pixel count. A 4000x3000
     * file for 1280x960 gives round(3.125) = 3 for both ratios, and 12,000,000 / 9 ≈ 1.33 million
     * pixels is under the 2,457,600 cap, so the factor stays 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // smaller of the two rounded ratios
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    public String compressImage(String imageUri) {
        int outWidth;
        int outHeight;
        Bitmap scaledBitmap = null;
        final int maxHeight = 1280;
        final int maxWidth = 1280;
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // decoded.
        Bitmap bmp = BitmapFactory.decodeFile(imageUri, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float imgRatio = actualWidth / (float) actualHeight;

        if (actualHeight > maxHeight || actualWidth > maxWidth) {

            // The longer side is pinned to 1280 and the other side is scaled by the same ratio:
            // 4000x3000 becomes 1280x960, 3000x4000 becomes 960x1280, and a square larger than
            // 1280 becomes 1280x1280.
            if (imgRatio < 1) {
                imgRatio = maxHeight / (float) actualHeight;
                outWidth = (int) (imgRatio * actualWidth);
                outHeight = maxHeight;
            } else if (imgRatio > 1) {
                imgRatio = maxWidth / (float) actualWidth;
                outHeight = (int) (imgRatio * actualHeight);
                outWidth = maxWidth;
            } else {
                outHeight = maxHeight;
                outWidth = maxWidth;
            }
        } else {
            outHeight = actualHeight;
            outWidth = actualWidth;
        }
        options.inSampleSize = calculateInSampleSize(options, outWidth, outHeight);

        options.inJustDecodeBounds = false;

        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            bmp = BitmapFactory.decodeFile(imageUri, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        try {
            scaledBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the full decode, options.outWidth and outHeight hold the subsampled bitmap's size,
        // so these ratios take that bitmap to the target size.
        float ratioX = outWidth / (float) options.outWidth;
        float ratioY = outHeight / (float) options.outHeight;
        float middleX = outWidth / 2.0f;
        float middleY = outHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // The bitmap is scaled about the centre and drawn centred on that same point, so it fills
        // the target bitmap exactly.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        if (bmp != null) {
            bmp.recycle();
        }
        try {
            ExifInterface exif = new ExifInterface(imageUri);
            // Orientation values 6, 3 and 8 are the EXIF codes for 90, 180 and 270 degree turns;
            // any other value keeps the identity matrix and leaves the image unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String filename = createOutputPath();
        try (FileOutputStream out = new FileOutputStream(filename)) {

            // Quality is 80 of 100; compress returns false when the bitmap cannot be encoded, and
            // that is reported as null.
            if (!scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The path is returned only when writing succeeded; otherwise the listener gets null.
        return filename;
    }

    public String createOutputPath() {
        // A random UUID gives each output a distinct name, so earlier results are not overwritten.
        String imageFileName = "IMG_" + UUID.randomUUID().toString() + ".jpg";
        File storageDir = getPictureDirectory();
        return new File(storageDir, imageFileName).getAbsolutePath();
    }

    @Override
    protected String doInBackground(String... strings) {
        // A missing or null input path skips the work, and the listener gets null.
        if (strings.length == 0 || strings[0] == null)
            return null;

        return compressImage(strings[0]);
    }

    public File getPictureDirectory() {
        String state = Environment.getExternalStorageState();
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // App-specific pictures directory on external storage.
            file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (!file.mkdirs() && !file.exists()) {
                Log.d("CameraSample", "failed to create directory");
                return null;
            }
        } else {
            Log.v(context.getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return file;
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null)
            listener.onCompressed(result);
    }

    public ImageCompressTask setListener(ResultListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ResultListener {
        void onCompressed(String filePath);
    }
}
