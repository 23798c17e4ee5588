/*
 * Persists Serializable objects with Java serialization, one file per name. getFilePath hashes the
 * name with a fixed salt and shards the file by the hash's first four characters. As a result,
 * saveObject and readObject for the same name use the same file, and a later save replaces it.
 * Every I/O or deserialization error is logged and swallowed, and reads then yield null.
 */
package com.zaldara.gundam.cache;

import android.util.Log;

import com.zaldara.gundam.system.SystemConstants;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Object数据对象缓存
 */
public class ObjectCache {

    /**
     * Appended to objName before hashing, so changing it moves every name to a new path and leaves
     * existing cache files unreachable.
     */
    private static final String SALT = "9dii.d9cy";

    /**
     * 保存对象到手机
     *
     * @param objName   对象名
     * @param object    需要保存的对象
     */
    public static void saveObject(String objName, Serializable object){
        // Names rejected by CheckUtil.isNull and null objects are ignored, and nothing is written.
        if(CheckUtil.isNull(objName) || object == null){
            return;
        }
        ObjectOutputStream oos = null;
        try {
            String path = getFilePath(objName);
            File f = new File(path);
            File parentFile = new File(path.substring(0,path.lastIndexOf("/")));
            if(!parentFile.exists()){
                parentFile.mkdirs();
            }
            // FileOutputStream then truncates any previous file, so only the latest saved object
            // remains.
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);

        }catch (Exception e){
            Log.e(CacheConstants.LOG_TAG,"ObjectCache saveObject " + objName + " exception " + e.getMessage(),e);
        }finally {
            if(oos != null){
                try {
                    // Closing the ObjectOutputStream also closes the FileOutputStream beneath it.
                    oos.close();
                } catch (Exception e) {
                    Log.e(CacheConstants.LOG_TAG,"ObjectCache saveObject " + objName + " close exception " + e.getMessage(),e);
                }
            }
        }
    }

    /**
     * 读取对象数据
     *
     * @param objName   对象名
     * @return  序列化得到的对象
     */
    public static Object readObject(String objName){
        // Stays null for a rejected name, a missing file, or any read or class-resolution failure,
        // so callers must null-check and cast the result.
        Object object = null;
        if(CheckUtil.isNotNull(objName)){
            ObjectInputStream ois = null;
            FileInputStream fis = null;
            try {
                String path = getFilePath(objName);
                File f = new File(path);
                if(f.exists()){
                    fis = new FileInputStream(f);
                    ois = new ObjectInputStream(fis);
                    object = ois.readObject();
                }
            }catch (Exception e){
                Log.e(CacheConstants.LOG_TAG,"ObjectCache readObject " + objName + " exception " + e.getMessage(),e);
            }finally {
                // Closing ois also closes fis. fis is closed on its own only when the
                // ObjectInputStream constructor threw, for example on a corrupt stream header.
                if(ois != null){
                    try {
                        ois.close();
                    } catch (Exception e) {
                        Log.e(CacheConstants.LOG_TAG,"ObjectCache readObject " + objName + " close exception " + e.getMessage(),e);
                    }
                } else if(fis != null){
                    try {
                        fis.close();
                    } catch (Exception e) {
                        Log.e(CacheConstants.LOG_TAG,"ObjectCache readObject " + objName + " close exception " + e.getMessage(),e);
                    }
                }
            }
        }
        return object;
    }

    /**
     * 获取写入缓存的路径
     * 最终生成的文件路径格式为 +文件目录+OBJECT+MD5值1+MD5值2+MD5(objName+SALT)
     *
     * @param objName   对象名
     * @return  文件路径
     */
    private static String getFilePath(String objName){
        // Example: if the hash began "3fa9", dir1 is "3f", dir2 is "a9" and the path is
        // SAVE_FILE_PATH + "/9dii/cache/data/3f/a9/" + the full hash. This relies on the hash
        // having at least four characters.
        String fileName = MD5.md5(objName+SALT);
        String dir1 = fileName.substring(0,2);
        String dir2 = fileName.substring(2,4);
        return String.format("%s%s/%s/%s/%s",SystemConstants.SAVE_FILE_PATH, CacheConstants.OBJECT_PATH,dir1,dir2,fileName);
    }
}
