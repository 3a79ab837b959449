/*
 * Holds snapshot-list query settings as plain fields with getters and setters. It overrides no
 * JSON method, so the key names and encoding come from the code that reads these getters, not from
 * this class.
 */
package com.belvilor.surveillance.protocol.dev.snaplist;

import com.belvilor.base.bean.json.JsonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 抓拍列表查询条件；SnapListRequest将其写为 agentType、pageInfo、cameraList、searchInfo
 */
public class SnapListReqBean extends JsonBean
{
    /**
     * 代理类型
     */
    private int agentType;

    /**
     * 页码，从1开始
     */
    private int pageNum;

    /**
     * 每页大小
     */
    private int pageSize;

    /**
     * 摄像机Id列表，为空时不限
     */
    private List<String> cameraList = new ArrayList<>();

    /**
     * 开始时间
     */
    private String beginTime;

    /**
     * 结束时间
     */
    private String endTime;

    public int getAgentType()
    {
        return agentType;
    }

    public void setAgentType(int agentType)
    {
        this.agentType = agentType;
    }

    public int getPageNum()
    {
        return pageNum;
    }

    /**
     * pageNum and pageSize are 0 if never set. Nothing here enforces the one-based page numbering
     * noted on the field.
     */
    public void setPageNum(int pageNum)
    {
        this.pageNum = pageNum;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    /**
     * Never null: a null set through setCameraList reads back as an empty list.
     */
    public List<String> getCameraList()
    {
        if (cameraList == null)
        {
            cameraList = new ArrayList<>();
        }
        return cameraList;
    }

    /**
     * The list is kept by reference, not copied, so later changes the caller makes to it show
     * through getCameraList.
     */
    public void setCameraList(List<String> cameraList)
    {
        this.cameraList = cameraList;
    }

    public String getBeginTime()
    {
        return beginTime;
    }

    public void setBeginTime(String beginTime)
    {
        this.beginTime = beginTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    /**
     * beginTime and endTime are free-form strings. Neither their format nor their order is checked
     * here.
     */
    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }
}
