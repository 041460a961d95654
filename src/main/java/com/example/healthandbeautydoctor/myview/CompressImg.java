package com.example.healthandbeautydoctor.myview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales, samples, crops and saves bitmaps; every method that hands back a new bitmap recycles the
 * one it replaces.
 */
public class CompressImg {


    public CompressImg() {
        super();
    }

    /**
     * 按比例 压缩
     *
     * @param oldBitmap
     * @param w
     * @param h
     * @return
     */
    public Bitmap pressBitmap(Bitmap oldBitmap, int w, int h) {
        // oldBitmap is recycled right after, so callers must not use it again; at its own size
        // the scaled bitmap is oldBitmap itself, which is then kept.
        Bitmap newBitmap = Bitmap.createScaledBitmap(oldBitmap, w, h, true);
        if (newBitmap != oldBitmap) recycelBitmap(oldBitmap);
        return newBitmap;

    }

    public Bitmap pressBitmap() {
        return null;

    }

    private void recycelBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    /**
     * 按大小比例进行压缩
     *
     * @param absPath 绝对路径
     * @param w       压缩后的宽度
     * @param h       压缩后的高度
     * @return
     */
    public Bitmap pressBitmap(String absPath, int w, int h) {
        File file = new File(absPath);
        Options options = new Options();

        options.inJustDecodeBounds = true;// 数据信息只返回宽，高

        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
                options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        float xss = 1, yss = 1;

        Log.d("yawei", "doInBackground outWidth : " + w);

        // Ratio of source size to target, e.g. a 2000x1000 image aimed at 500x500 gives xss 4 and
        // yss 2.
        xss = (float) outWidth / w;
        yss = (float) outHeight / h;

        float iss = 1;
        // Takes the larger ratio so both sides end up no bigger than the target; the example gives
        // inSampleSize 4 and a 500x250 result.
        if (xss > yss) {
            iss = xss;
        } else {
            iss = yss;
        }

        Log.d("yawei", "doInBackground iss : " + iss);

        // Truncated toward zero; a ratio below 1 gives 0, which the decoder treats as no sampling.
        options.inSampleSize = (int) (iss);

        options.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(absPath, options);

        return bitmap;

    }

    /**
     * 按大小比例进行压缩, 然后进行保存。
     *
     * @param absPath 绝对路径
     * @param w       压缩后的宽度
     * @param h       压缩后的高度
     * @return
     */
    public String pressBitmapForImg(String absPath, int w, int h) {
        String filePath = "";
        // Equal sides take the centre-crop path, so the result is a w by w square (smaller when
        // the image's shorter side is).
        if (w == h) {
            filePath = pressBitmapForImg(absPath, w);
        } else {
            Bitmap bitmap;
            bitmap = pressBitmap(absPath, w, h);
            filePath = saveBitmap(bitmap);
            recycelBitmap(bitmap);
        }

        return filePath;

    }

    /**
     * 压缩并裁剪为正方形, 儲存进 外部存储的 filemaneger 目录.
     *
     * @param absPath
     * @param w
     * @return
     */
    public String pressBitmapForImg(String absPath, final int w) {
        Bitmap bitmap = pressBitmap(absPath, w);
        String filePath = saveBitmap(bitmap);
        recycelBitmap(bitmap);
        return filePath;
    }


    private Bitmap pressBitmap(String absPath, final int w) {
        File file = new File(absPath);
        Options options = new Options();

        options.inJustDecodeBounds = true;// 数据信息只返回宽，高

        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        float xss = 1, yss = 1;

        xss = (float) outWidth / w;
        yss = (float) outHeight / w;

        float iss = 1;
        // Takes the smaller ratio so the shorter side stays at least w for the square crop.
        if (xss < yss) {
            iss = xss;
        } else {
            iss = yss;
        }

        Log.d("yawei", "doInBackground iss : " + iss);

        // One step below the ratio so the decoded image is a little larger than w, e.g. ratio 4.5
        // gives 3.
        options.inSampleSize = (int) iss - 1;

        options.inJustDecodeBounds = false;

        Bitmap bitmap = null;

        bitmap = BitmapFactory.decodeFile(absPath, options);
        // A missing or undecodable file gives no bitmap.
        if (bitmap == null) return null;

        int absWidth = bitmap.getWidth();
        int absHeight = bitmap.getHeight();

        Log.d("yawei", "bitmap.        xxx : " + (absWidth - w / 2));
        Log.d("yawei", "bitmap.        yyy : " + (absHeight - w / 2));
        Log.d("yawei", "sideLenght : " + w);

        // 从中心裁剪出边长为 w 的正方形 (the shorter side, if that is less than w)
        int side = Math.min(w, Math.min(absWidth, absHeight));
        bitmap = Bitmap.createBitmap(bitmap, absWidth / 2 - side / 2, absHeight
                / 2 - side / 2, side, side);


        return bitmap;
    }

    /**
     * 儲存. With no bitmap (an undecodable file) nothing is saved and "" is returned.
     *
     * @param bitmap
     */
    public String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) return "";
        String imgName = "123.png";
        File file = Environment.getExternalStorageDirectory();

        File filder = new File(file, "filemaneger");
        filder.mkdirs();

        byte[] data = bitmapTOBytes(bitmap);

        double random = Math.random();

        float width = bitmap.getWidth();

        // The name comes from width times a random number times 100, so two saves can land on the
        // same file and the later overwrites it.
        imgName = (int) (width * random * 100) + ".png";

        FileOutputStream fos;

        File newFile = new File(filder, imgName);

        try {
            if (!newFile.exists()) {
                newFile.createNewFile();
                Log.d("yawei", "newFile.createNewFile()");
            }

            fos = new FileOutputStream(newFile);

            // 將圖片資料寫入檔案
            fos.write(data);

            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The path is returned even when writing failed and the exception was only printed.
        return newFile.getAbsolutePath();
    }

    private byte[] bitmapTOBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 壓縮爲png格式的圖片
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
