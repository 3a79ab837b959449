/*
 * Plain holder for the three snapshot parameters, all kept as strings. It overrides no
 * serialization; DevSnapRequest reads these getters and writes the values as top-level keys of its
 * own request JSON.
 */
package com.belvilor.surveillance.protocol.dev.snap;

import com.belvilor.base.bean.json.JsonBean;

public class DevSnapReqBean extends JsonBean
{

    /**
     * 设备ID
     */
    private String cameraId;

    /**
     * 抓拍数目
     */
    private String snapNum;

    /**
     * 间隔时间
     */
    private String space;

    public String getCameraId()
    {
        return cameraId;
    }

    public void setCameraId(String cameraId)
    {
        this.cameraId = cameraId;
    }

    public String getSnapNum()
    {
        return snapNum;
    }

    public void setSnapNum(String snapNum)
    {
        this.snapNum = snapNum;
    }

    public String getSpace()
    {
        return space;
    }

    public void setSpace(String space)
    {
        this.space = space;
    }

}
