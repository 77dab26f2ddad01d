package helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.geo.TrailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Image files of the upload form. */
public class ResourceHelper {
    /** Writes the picture at uri, turned upright by its EXIF orientation, as files/name.jpg; null when it can't be read. */
    public static File saveRotatedCopy(Context context, Uri uri, String name, int orientation) throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data it can't decode, and the check below turns that
            // into a null result.
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            return null;
        }
        // A file of the same name is overwritten. The JPEG is written at quality 90 of 100.
        File file = new File(context.getFilesDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            TrailUtils.rotateBitmap(orientation, bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
