/*
 * Loads text emoticons, one per line, from the face_yan asset and splits them into pages of 20 for
 * paged display. getFaces builds the pages once into a static list and returns that same list on
 * later calls, so the asset is read only while the list is empty. getYanFile reads the asset as
 * UTF-8 and returns null if reading fails.
 */
package com.zaldara.gundam.util;

import android.content.Context;

import com.zaldara.gundam.face.Face;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FaceUtil {
    /**
     * Shared page cache, filled by the first getFaces call and not cleared anywhere here; a caller
     * that modifies it changes what every later caller gets.
     */
    private static List<List<Face>> faces = new ArrayList<>();

    public static List<List<Face>> getFaces(Context context) {
        if (CheckUtil.isNotNull(faces)) {
            return faces;
        }
        List<String> yanFaceStrs = getYanFile(context);
        List<Face> yanfacesTemp = new ArrayList<>();
        for (String yanFaceStr : yanFaceStrs) {
            Face face = new Face();
            face.setCharacter(yanFaceStr);
            yanfacesTemp.add(face);
        }
        // pages of 20 faces, the last page may be shorter
        int yanPageNum = (int) Math.ceil(yanFaceStrs.size() / 20.0);
        for (int i = 0; i < yanPageNum; i++) {
            faces.add(getFaceData(yanfacesTemp,i, 20));
        }
        return faces;
    }

    private static List<Face> getFaceData(List<Face> yanFaces,int page, int size) {
        // For example, 45 faces make three pages, and page 2 takes indices 40 up to 45, clamped
        // down from 60.
        int fromIndex = page * size;
        int toIndex = fromIndex + size;
        if (toIndex > yanFaces.size()) {
            toIndex = yanFaces.size();
        }
        List<Face> target = new ArrayList<>();
        target.addAll(yanFaces.subList(fromIndex, toIndex));
        return target;
    }

    public static List<String> getYanFile(Context context) {
        List<String> faceStrs;
        try {
            faceStrs = new ArrayList<>();
            InputStream in = context.getResources().getAssets().open("face_yan");
            try {
                InputStreamReader is = new InputStreamReader(in, "UTF-8");
                BufferedReader br = new BufferedReader(is);
                String line;
                while (null != (line = br.readLine())) {
                    faceStrs.add(line);
                }
            } finally {
                in.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            faceStrs=null;
        }
        return faceStrs;
    }
}
