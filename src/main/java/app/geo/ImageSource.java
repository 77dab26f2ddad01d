package app.geo;

import com.google.common.io.ByteStreams;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class ImageSource {
    /**
     * Starts with a slash because it is appended directly to the files directory path.
     */
    private String fileName = "/exif.jpeg";
    private final Context context;

    public ImageSource(Context context) {
        this.context = context;
    }
    /**
     * Worked steps: quality tries 45, 41, 37 and so on down by 4. Above maxSize the last try is
     * 17. Above 900000 bytes it keeps going down to 1. The logged quality is already 4 below the
     * one used for the returned bytes.
     */
    public static ByteArrayOutputStream compressToLimit(Bitmap finalBitmap, int maxSize) {
        int quality = 45;
        ByteArrayOutputStream bos;
        int currSize;

        // lower the JPEG quality until the size fits, or a hard upper size is met while quality remains
        do {
            bos = new ByteArrayOutputStream();
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);

            byte[] b = bos.toByteArray();
            currSize = b.length;
            quality -= 4;
        } while ((currSize > maxSize && quality >= 16) || (currSize > 900000 && quality > 0));

        Log.w("TAG", "[ALT@@] [ImageSave][ByteArrayOutputStream] quality: " + quality + " urrSize: " + currSize);
        return bos;
    }


    private File getImageFile() {
        return new File(context.getFilesDir().getPath() + fileName);
    }

    /**
     * The file is opened, which truncates it, before compression, so any failure leaves an empty
     * or partial file. Exceptions are printed and not rethrown.
     */
    public void saveBitmap(Bitmap bitmapImage) {

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getImageFile());

            ByteArrayOutputStream b = compressToLimit(bitmapImage, 800000);
            b.writeTo(fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns before the file is written. Writes a single character only when no file exists yet,
     * and never overwrites an existing image.
     */
    public void createTempFile() {

        Thread th= new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(getImagePath());

                if (file.exists()) {
                    android.util.Log.d("ContentValues", "[ALT@@][ImageSaver][createTempFile] File exists");
                    return;
                }

                try {
                    Writer wr = new BufferedWriter(new FileWriter(file));
                    wr.write("a");
                    wr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        th.start();
    }

    /**
     * Resolves to the same path as getImageFile.
     */
    public String getImagePath() {
        return  context.getFilesDir().getPath() + fileName;
    }

    /**
     * Returns null when the file is missing or cannot be read.
     */
    public byte[] readImageBytes() {
        byte[] ret = null;
        FileInputStream fos = null;

        try {
            fos = new FileInputStream(getImageFile());
            ret = ByteStreams.toByteArray(fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
}
