/*
 * Helpers for picking or capturing an avatar image. getPath turns a gallery Uri into a file path.
 * The getBitpMap overloads decode an image shrunk by a power of two against the display size,
 * using sampleSize. compressImage chains decoding, EXIF rotation from readPictureDegree and a JPEG
 * rewrite through writeToFile into the same file. Failures are printed and reported as null, 0 or
 * a silent return rather than thrown.
 */
package com.evrotia.bookv4.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像图片处理：存储卡状态、相册图片路径、按屏幕大小缩小读取、旋转角度、保存为jpg
 */
public class PhotoUtil {

    /**
     * 存储卡是否可用
     */
    public static boolean isSDCardReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 相册返回的uri对应的文件路径，取不到时为null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other Uris are asked for the media DATA column; a provider that lacks it makes
        // getColumnIndexOrThrow throw, which is caught and ends in null.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 读取图片文件，按屏幕大小缩小，读不了时为null
     */
    public static Bitmap getBitpMap(Context context, String path, Display display) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        // Two-pass decode: the first pass reads only the width and height into options, which
        // sampleSize needs before the real decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, display);
        // Must be reset, or the second decodeFile would again return no pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 读取uri指向的图片，按屏幕大小缩小，读不了时为null
     */
    public static Bitmap getBitpMap(Context context, Uri uri, Display display) {
        ContentResolver resolver = context.getContentResolver();
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The first pass consumes the stream, so it is closed and the Uri is opened again for
            // the real decode; the finally block closes the second stream.
            in.close();
            options.inSampleSize = sampleSize(options, display);
            options.inJustDecodeBounds = false;
            in = resolver.openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 图片的旋转角度（拍照时的方向）
     */
    public static int readPictureDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped; mirrored or other orientations count as
            // 0, as does an unreadable file.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 把图片以jpg保存到path
     *
     * @param quality 压缩质量 0-100
     */
    public static void writeToFile(String path, Bitmap bitmap, int quality) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Failures are only printed, so the caller cannot tell whether the file was written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 拍照得到的图片缩小到屏幕大小、摆正方向后重新保存在原处
     */
    public static void compressImage(String path, int quality, Display display) {
        // An unreadable or missing file returns here and is left unchanged.
        Bitmap bitmap = getBitpMap(null, path, display);
        if (bitmap == null) {
            return;
        }
        int degree = readPictureDegree(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the same object; the check keeps the bitmap that will be
            // written from being recycled.
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        // Bitmap.compress writes no EXIF orientation, so a later readPictureDegree on this file
        // returns 0 and the rotation is not applied twice.
        writeToFile(path, bitmap, quality);
        bitmap.recycle();
    }

    /**
     * 缩小倍数：图片宽高都不小于屏幕时按2的倍数缩小
     */
    private static int sampleSize(BitmapFactory.Options options, Display display) {
        Point size = new Point();
        display.getSize(size);
        int sample = 1;
        // An unknown display size means no shrinking.
        if (size.x <= 0 || size.y <= 0) {
            return sample;
        }
        // Doubles while both halved sides still reach the screen size; e.g. 4000x3000 on 1000x700
        // gives 2, then 4 (1000x750), then stops because 4000/8 = 500 < 1000, so the decoded image
        // never drops below the screen in both dimensions.
        while (options.outWidth / (sample * 2) >= size.x && options.outHeight / (sample * 2) >= size.y) {
            sample *= 2;
        }
        return sample;
    }
}
