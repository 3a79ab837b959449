/*
 * Holds a pan, tilt and zoom reading from a reply as ints. parseFrom reads them after the parent's
 * part, and toJson writes all three back.
 */
package com.belvilor.surveillance.protocol.ptz;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云台位置应答：水平角pan（度）、俯仰角tilt（度）、变倍zoom
 */
public class PtzPositionResponse extends BaseResponse {

    private int pan;

    private int tilt;

    private int zoom;

    @Override
    public JSONObject toJson() {
        JSONObject o = super.toJson();
        try {
            o.put("pan", pan);
            o.put("tilt", tilt);
            o.put("zoom", zoom);
        } catch (JSONException e) {
            LogN.x(e);
        }
        return o;
    }

    @Override
    public void parseFrom(JSONObject jo) {
        super.parseFrom(jo);
        setPan(jo.optInt("pan"));
        setTilt(jo.optInt("tilt"));
        // optInt gives 0 for a missing or non-numeric key, so a reply without zoom reads the same
        // as zoom 0. jo must be non-null.
        setZoom(jo.optInt("zoom"));
    }

    public int getPan() {
        return pan;
    }

    public void setPan(int pan) {
        this.pan = pan;
    }

    public int getTilt() {
        return tilt;
    }

    public void setTilt(int tilt) {
        this.tilt = tilt;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }
}
