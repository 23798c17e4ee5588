/*
 * Reads, marks and sends notices and messages. The four fetch methods send a caller-built
 * NoticeRequest to the same notice/get path with otherwise identical arguments, so anything that
 * tells read from unread, or latest from older, must be carried in that request. They differ only
 * in which listener callback receives the result, and all of them share buildNotices to turn the
 * data array into Notice objects. readNotice builds its own request from a user id and a notice
 * id, and sendMessage forwards a SendMessageRequest; both report only the raw response.
 */
package com.zaldara.gundam.business;

import android.util.Log;

import com.android.volley.Response;
import com.zaldara.gundam.business.interfaces.IAddMessageListener;
import com.zaldara.gundam.business.interfaces.INoticeListener;
import com.zaldara.gundam.domain.Notice;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.NoticeRequest;
import com.zaldara.gundam.request.SendMessageRequest;
import com.zaldara.gundam.util.Json2BeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息及通知公告操作
 */
public class NoticeBusiness {

    /**
     * get lastest user not read messages
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void getLastestNotReadNotices(final INoticeListener listener, final NoticeRequest request) throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                List<Notice> noticeList = null;
                if (response.isSuccess()) {
                    // A failure leaves the list null, while a success with no data array gets an
                    // empty list from buildNotices, so a listener can tell the two apart.
                    noticeList = buildNotices(response.getDataAsJsonArray());
                }
                listener.onGetLastestNotReadNoticesListener(response, noticeList);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 0, "notice/get", request, responseListener, listener);
    }

    /**
     * get older user not read messages
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void getOlderNotReadNotices(final INoticeListener listener, final NoticeRequest request) throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                List<Notice> noticeList = null;
                if (response.isSuccess()) {
                    noticeList = buildNotices(response.getDataAsJsonArray());
                }
                listener.onGetOlderNotReadNoticesListener(response, noticeList);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 0, "notice/get", request, responseListener, listener);
    }

    /**
     * get the user's lastest read messages
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void getLastestReadNotices(final INoticeListener listener, final NoticeRequest request) throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                List<Notice> noticeList = null;
                if (response.isSuccess()) {
                    noticeList = buildNotices(response.getDataAsJsonArray());
                }
                listener.onGetLastestReadNoticesListener(response, noticeList);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 0, "notice/get", request, responseListener, listener);
    }

    /**
     * get older user read messages
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void getOlderReadNotices(final INoticeListener listener, final NoticeRequest request) throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                List<Notice> noticeList = null;
                if (response.isSuccess()) {
                    noticeList = buildNotices(response.getDataAsJsonArray());
                }
                listener.onGetOlderReadNoticesListener(response, noticeList);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 0, "notice/get", request, responseListener, listener);
    }

    /**
     * read a message
     *
     * @param listener
     * @param userId
     * @param noticeId
     * @throws Exception
     */
    public static void readNotice(final INoticeListener listener, final Long userId, final Long noticeId) throws Exception {
        // The request is built from the userId passed in rather than from CurrentUser, while the
        // token still comes from CurrentUser.
        final NoticeRequest request = new NoticeRequest(userId);
        request.setNoticeId(noticeId);
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                listener.onReadNoticeListener(response);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 0, "notice/read", request, responseListener, listener);
    }

    /**
     * build notice from json
     *
     * @param jsonArray
     * @return
     */
    public static List<Notice> buildNotices(JSONArray jsonArray) {
        // This always returns a list, never null; a null array gives an empty list.
        List<Notice> noticeList = new ArrayList<Notice>();
        if (jsonArray != null) {
            int l = jsonArray.length();
            for (int index = 0; index < l; index++) {
                // Each entry is parsed inside its own try, so one bad entry is logged and skipped
                // without losing the rest. For example, in a three-element array whose second
                // entry is not an object, getJSONObject throws for that entry and the other two
                // are still parsed.
                try {
                    JSONObject data = jsonArray.getJSONObject(index);
                    Notice notice = Json2BeanUtil.getNotice(data);
                    noticeList.add(notice);
                } catch (Exception e) {
                    Log.e("ServiceLog", "buildNotice exception " + e.getMessage(), e);
                }
            }
        }
        return noticeList;
    }

    /**
     * send message
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void sendMessage(final IAddMessageListener listener, final SendMessageRequest request) throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                listener.onAddMessageListener(response);
            }
        };
        // The listener learns only from the response whether sending succeeded; no message data is
        // parsed.
        SaniiAPI.requestAPI(CurrentUser.getToken(), 1, "notice/message/send", request, responseListener, listener);
    }
}
