/*
 * Volley ImageCache that keeps bitmaps as files on disk. getPathByImageKey maps each cache key to
 * a sharded file path, putBitmap compresses a bitmap to that path, and getBitmap decodes it back.
 * Errors are logged and swallowed, so a read error looks like a cache miss and a write error like
 * a skipped write.
 */
package com.zaldara.gundam.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;
import com.zaldara.gundam.system.SystemConstants;
import com.zaldara.gundam.util.ImageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Volley 图片缓存，图片保存在磁盘文件中
 */
public class BitmapDiskCache implements ImageLoader.ImageCache {

    /**
     * Returns null when the file is absent, the key cannot be mapped to a path, or decoding
     * throws.
     */
    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        try {
            String path = getPathByImageKey(url);
            File f = new File(path);
            if (f.exists()) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            Log.e(CacheConstants.LOG_TAG,"BitmapDiskCache.getBitmap " + url + " Exception " + e.getMessage(),e);
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        BufferedOutputStream bos = null;
        try {
            String path = getPathByImageKey(url);
            File f = new File(path);
            // Shard directories are created first because FileOutputStream does not create missing
            // parent directories.
            File parentFile = new File(path.substring(0,path.lastIndexOf("/")));
            if(!parentFile.exists()){
                parentFile.mkdirs();
            }
            if(f.isDirectory()){
                f.createNewFile();
            }else{
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            bos = new BufferedOutputStream(fos);
            // Quality 100, with the format picked by ImageUtil from the path; any failure here,
            // including a null bitmap, is only logged.
            bitmap.compress(ImageUtil.getFormatByUri(path), 100, bos);
        } catch (Exception e) {
            Log.e(CacheConstants.LOG_TAG,"BitmapDiskCache.putBitmap " + url + " Exception " + e.getMessage(),e);
        } finally {
            if(bos != null){
                try {
                    bos.close();
                } catch (Exception e) {
                    Log.e(CacheConstants.LOG_TAG,"BitmapDiskCache.putBitmap " + url + " close Exception " + e.getMessage(),e);
                }
            }
        }
    }

    public String getPathByImageKey(String url){
        String fileName = url.substring(url.lastIndexOf("/")+1,url.lastIndexOf("."));
        String dir1 = fileName.substring(0, 2);
        String dir2 = fileName.substring(2, 4);
        String wh = url.substring(0, url.indexOf("http"));
        String extension = url.substring(url.lastIndexOf(".")+1);
        return String.format("%s%s/%s/%s/%s-%s.%s",SystemConstants.SAVE_FILE_PATH, CacheConstants.IMAGES_PATH,dir1,dir2,fileName,wh,extension);
    }
}
