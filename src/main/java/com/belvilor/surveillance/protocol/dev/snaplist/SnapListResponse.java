/*
 * Parses a page of snapshot records: the base response fields, then a PageInfoBean and a list of
 * SnapBean. Each is read from its key as a string and parsed only when non-empty. toJson writes
 * both back, using the getters' empty defaults when nothing was parsed.
 */
package com.belvilor.surveillance.protocol.dev.snaplist;

import com.belvilor.base.bean.json.JsonBean;
import com.belvilor.base.json.BaseResponse;
import com.belvilor.base.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询抓拍列表响应消息类型
 */
public class SnapListResponse extends BaseResponse
{

    private PageInfoBean pageInfo;

    private List<SnapBean> snapList;

    @Override
    public JSONObject toJson()
    {
        JSONObject o = super.toJson();
        try
        {
            o.putOpt("pageInfo", getPageInfo().toJson());
            o.putOpt("snapList", JsonBean.getJSONArrayFrom(getSnapList()));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public void parseFrom(JSONObject jo)
    {
        super.parseFrom(jo);

        String pageInfo = obtString(jo, "pageInfo");
        // When pageInfo is absent or empty, the previously stored value is kept rather than
        // cleared.
        if (!StringUtil.isEmpty(pageInfo))
        {
            this.setPageInfo(new PageInfoBean());
            getPageInfo().parseFrom(pageInfo);
        }

        String snapList = obtString(jo, "snapList");
        if (!StringUtil.isEmpty(snapList))
        {
            this.setSnapList(JsonBean.parseJsonList(SnapBean.class, snapList));
        }
    }

    /**
     * A null field yields a new PageInfoBean on every call, and it is not stored, so changes made
     * to it are lost; call setPageInfo to keep one.
     */
    public PageInfoBean getPageInfo()
    {
        return pageInfo == null ? new PageInfoBean() : pageInfo;
    }

    public void setPageInfo(PageInfoBean pageInfo)
    {
        this.pageInfo = pageInfo;
    }

    public List<SnapBean> getSnapList()
    {
        return snapList == null ? new ArrayList<SnapBean>() : snapList;
    }

    public void setSnapList(List<SnapBean> snapList)
    {
        this.snapList = snapList;
    }

}
