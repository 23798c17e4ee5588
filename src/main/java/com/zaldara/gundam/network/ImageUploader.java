/*
 * Builds multipart POST requests with xUtils that carry one image in the "file" body part plus
 * signed request fields, and sends them to one of three upload endpoints under SANII_PATH_PREFIX.
 * Bitmaps are JPEG-encoded in memory; file paths go through uploadPreprocess, which recompresses
 * non-GIF images and attaches GIFs as the file itself. Bitmap uploads sign their fields directly
 * with SaniiRequest.getRequestData and the current token, while path uploads pass that step to
 * Utils.fillSyncRequestParams. The upload methods other than uploadSync send asynchronously and
 * report through the caller's RequestCallBack; uploadSync blocks and returns the parsed JSON.
 */
package com.zaldara.gundam.network;

import android.graphics.Bitmap;

import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.request.DimensionIconImageUploadRequest;
import com.zaldara.gundam.request.ImageUploadRequest;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 图片上传
 */
public class ImageUploader {

    /**
     * 异步上传文件
     */
    public static void upload(User requestBody, String filePath, final RequestCallBack<String> callBack) throws Exception {
        // Preprocessing runs on the calling thread, so compression and file errors surface as this
        // method's exception before send is ever called.
        final RequestParams requestParams = uploadPreprocess(requestBody, filePath);
        HttpUtils httpUtils = new HttpUtils();
        // Socket timeout of 1000 * 120 = 120000 ms, twice the 60 seconds used by the Bitmap
        // uploads.
        httpUtils.configSoTimeout(1000 * 120);
        httpUtils.send(HttpMethod.POST, SaniiAPI.SANII_PATH_PREFIX + "image/upload",
                requestParams,
                callBack);
    }

    /**
     * 异步上传文件
     */
    public static void upload(User requestBody, Bitmap bmp, final RequestCallBack<String> callBack) throws Exception{
        RequestParams params = new RequestParams();
        long fileLength;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Encodes at JPEG quality 100 into memory; the byte count becomes both the part length
            // and the fileLength placed in the signed fields.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            byte[] picBytes = out.toByteArray();
            ByteArrayInputStream fis = new ByteArrayInputStream(picBytes);

            params.addBodyParameter("file", fis, picBytes.length);
            fileLength = picBytes.length;
        } finally {
            // toByteArray has already copied the bytes, so closing the output stream leaves the
            // input stream over picBytes readable; if compress throws, the exception leaves the
            // method before fileLength is used.
            out.close();
        }

        // Appending "" turns the user id into the String the request type takes.
        ImageUploadRequest uploadRequest = new ImageUploadRequest(requestBody.getUserId() + "");
        uploadRequest.setFileLength(fileLength);

        // Each entry of the signed map (the request's own fields plus userId, _sf and _st) is
        // added as a text part next to the file part.
        Map<String, String> requestMap = SaniiRequest.getRequestData(uploadRequest, CurrentUser.getToken());
        for (Iterator<String> iterator = requestMap.keySet().iterator(); iterator.hasNext();) {
            String key = iterator.next();
            params.addBodyParameter(key, requestMap.get(key));
        }

        HttpUtils httpUtils = new HttpUtils();
        // 60000 ms socket timeout; send returns at once and callBack receives the outcome later.
        httpUtils.configSoTimeout(1000 * 60);
        httpUtils.send(HttpMethod.POST, SaniiAPI.SANII_PATH_PREFIX + "image/upload",
                params,
                callBack);
    }

    /**
     * 同步上传文件
     */
    public static JSONObject uploadSync(User requestBody, String filePath) throws Exception {
        final RequestParams requestParams = uploadPreprocess(requestBody, filePath);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configSoTimeout(1000 * 120);

        ResponseStream responseStream = httpUtils
                .sendSync(HttpMethod.POST, SaniiAPI.SANII_PATH_PREFIX + "image/upload", requestParams);

        // Only status 200 counts as success; any other code closes the stream and becomes an
        // exception carrying that status.
        if (responseStream.getStatusCode() == 200) {
            return Utils.getJSONFromResponse(responseStream);
        } else {
            int statusCode = responseStream.getStatusCode();
            responseStream.close();
            throw new Exception("ResponseStatusCode=" + statusCode);
        }
    }

    /**
     * Shared by the path-based upload and uploadSync: attaches the image as the "file" part, then
     * records its byte length and file name on an ImageUploadRequest.
     */
    public static RequestParams uploadPreprocess(User requestBody, String filePath) throws Exception {
        RequestParams requestParams = new RequestParams();
        long fileLength;
        // Non-GIF files are recompressed by ImageUtil, so fileLength is the compressed size rather
        // than the size on disk; GIFs are attached unchanged and measured with File.length().
        if (!ImageUtil.isGifFile(filePath)) {
            ByteArrayOutputStream out = ImageUtil.compressImageFromFile(filePath, 0);
            try {
                byte[] picBytes = out.toByteArray();
                ByteArrayInputStream fis = new ByteArrayInputStream(picBytes);
                requestParams.addBodyParameter("file", fis, picBytes.length);
                fileLength = picBytes.length;
            } finally {
                out.close();
            }
        } else {
            File gifFile = new File(filePath);
            fileLength = gifFile.length();
            requestParams.addBodyParameter("file", gifFile);
        }

        ImageUploadRequest uploadRequest = new ImageUploadRequest(requestBody.getUserId() + "");
        uploadRequest.setFileLength(fileLength);
        // Keeps the text after the last '/': "/sdcard/pics/cat.png" gives "cat.png"; a path
        // without '/' gives index -1 + 1 = 0 and so the whole path.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        uploadRequest.setName(fileName);

        // The object returned by fillSyncRequestParams replaces requestParams and is what callers
        // send.
        requestParams = Utils.fillSyncRequestParams(requestParams, uploadRequest);
        return requestParams;
    }

    /**
     * 异步上传头像文件
     */
    public static void uploadAvatar(User requestBody, Bitmap bmp, final RequestCallBack<String> callBack) throws Exception{
        // Same steps as the Bitmap upload above; only the endpoint differs (avatar/upload).
        RequestParams params = new RequestParams();
        long fileLength;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            byte[] picBytes = out.toByteArray();
            ByteArrayInputStream fis = new ByteArrayInputStream(picBytes);

            params.addBodyParameter("file", fis, picBytes.length);
            fileLength = picBytes.length;
        } finally {
            out.close();
        }

        ImageUploadRequest uploadRequest = new ImageUploadRequest(requestBody.getUserId() + "");
        uploadRequest.setFileLength(fileLength);

        Map<String, String> requestMap = SaniiRequest.getRequestData(uploadRequest, CurrentUser.getToken());
        for (Iterator<String> iterator = requestMap.keySet().iterator(); iterator.hasNext();) {
            String key = iterator.next();
            params.addBodyParameter(key, requestMap.get(key));
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configSoTimeout(1000 * 60);
        httpUtils.send(HttpMethod.POST, SaniiAPI.SANII_PATH_PREFIX + "avatar/upload",
                params,
                callBack);
    }

    /**
     * 异步上传兴趣图标文件
     */
    public static void uploadDimensionIcon(User requestBody, Long dimensionId, Bitmap bmp, final RequestCallBack<String> callBack) throws Exception{
        // Same in-memory JPEG encoding as the other Bitmap uploads; the request type also carries
        // the dimension id.
        RequestParams params = new RequestParams();
        long fileLength;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            byte[] picBytes = out.toByteArray();
            ByteArrayInputStream fis = new ByteArrayInputStream(picBytes);

            params.addBodyParameter("file", fis, picBytes.length);
            fileLength = picBytes.length;
        } finally {
            out.close();
        }

        DimensionIconImageUploadRequest uploadRequest = new DimensionIconImageUploadRequest(requestBody.getUserId() + "");
        uploadRequest.setFileLength(fileLength);
        // Set before getRequestData is called, since that call reads the request's map only at
        // that point.
        uploadRequest.setDimensionId(dimensionId);

        Map<String, String> requestMap = SaniiRequest.getRequestData(uploadRequest, CurrentUser.getToken());
        for (Iterator<String> iterator = requestMap.keySet().iterator(); iterator.hasNext();) {
            String key = iterator.next();
            params.addBodyParameter(key, requestMap.get(key));
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configSoTimeout(1000 * 60);
        // Posts to icon/upload with the same 60-second timeout and callback handling.
        httpUtils.send(HttpMethod.POST, SaniiAPI.SANII_PATH_PREFIX + "icon/upload",
                params,
                callBack);
    }
}
