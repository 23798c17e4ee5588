/*
 * Sets and reads privileges. setPrivilege forwards a SetPrivilegeRequest to privilege/set and
 * reports only the response. getPrivilege fetches from privilege/get and, on success, passes the
 * data object to getPrivilegesByJson. That method walks the "privileges" array and builds each
 * Privilege from its integer id and value fields through getPrivilegeByJson.
 */
package com.zaldara.gundam.business;

import android.util.Log;

import com.android.volley.Response;
import com.zaldara.gundam.business.interfaces.IGetPrivilegeListener;
import com.zaldara.gundam.business.interfaces.ISetPrivilegeListener;
import com.zaldara.gundam.domain.Privilege;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.GetPrivilegeRequest;
import com.zaldara.gundam.request.SetPrivilegeRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 权限操作
 *
 */
public class PrivilegeBusiness {
    /**
     * set the privileges
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void setPrivilege(final ISetPrivilegeListener listener, final SetPrivilegeRequest request) throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                listener.setPrivilegeListener(response);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 1, "privilege/set", request, responseListener, listener);
    }

    /**
     * get the privileges from service
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void getPrivilege(final IGetPrivilegeListener listener, final GetPrivilegeRequest request) throws Exception {

        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                List<Privilege> privilegeList = null;
                if (response.isSuccess()) {
                    JSONObject json = response.getDataAsJsonObject();
                    privilegeList = getPrivilegesByJson(json);
                }
                listener.getPrivilegeListener(response, privilegeList);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 0, "privilege/get", request, responseListener, listener);

    }

    /**
     * Returns an empty list rather than null when the object is null, or when its "privileges" key
     * is missing or not an array.
     */
    public static List<Privilege> getPrivilegesByJson(JSONObject json) {
        List<Privilege> privilegeList;
        if (json == null) {
            privilegeList = new ArrayList<Privilege>(0);
        } else {
            JSONArray jsonArray = json.optJSONArray("privileges");
            if (jsonArray == null) {
                privilegeList = new ArrayList<Privilege>(0);
            } else {
                int l = jsonArray.length();
                // The list is sized to the array length, since at most one element is added per
                // entry.
                privilegeList = new ArrayList<Privilege>(l);
                for (int index = 0; index < l; index++) {
                    // optJSONObject gives null for an entry that is not an object.
                    // getPrivilegeByJson then returns null, and that null is added to the list
                    // rather than skipped.
                    JSONObject data = jsonArray.optJSONObject(index);
                    // An entry missing id or value, or holding a value getInt cannot convert,
                    // makes getInt throw; the entry is logged with its data and left out. For
                    // example, [{"id":1,"value":2},{"id":3}] yields one Privilege.
                    try {
                        Privilege privilege = getPrivilegeByJson(data);

                        privilegeList.add(privilege);
                    } catch (Exception e) {
                        Log.e("ServiceLog", String.format("PrivilegeBusiness.getPrivilegesByJson Exception %s , data = %s", e.getMessage(), data), e);
                    }
                }

            }
        }
        return privilegeList;
    }

    /**
     * Returns null for null input. Throws JSONException from getInt when id or value is missing or
     * cannot be converted, which leaves the caller to decide whether to skip that entry.
     */
    public static Privilege getPrivilegeByJson(JSONObject data) throws Exception {
        Privilege privilege = null;
        if (data != null) {
            privilege = new Privilege();
            privilege.setId(data.getInt("id"));
            privilege.setValue(data.getInt("value"));
        }
        return privilege;
    }
}
