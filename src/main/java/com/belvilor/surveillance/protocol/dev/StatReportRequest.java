/*
 * Builds a statistics-report request by adding the report object's JSON under "report" to the base
 * request JSON.
 */
package com.belvilor.surveillance.protocol.dev;

import com.belvilor.app.utils.LogN;
import com.belvilor.base.json.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  统计上报接口请求内容
 */

public class StatReportRequest extends BaseRequest {

	/** 统计上报内容 */
	private ReportInfo reportInfo;

	public StatReportRequest(String method) {
		super(method);
	}

	/**
	 * @see BaseRequest#toJson()
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();

		try {
			json.putOpt("report", getReportInfo().toJson());
		} catch (JSONException e) {
			LogN.x(e);
		}
		return json;
	}

	public ReportInfo getReportInfo() {
		// A null field yields a new, empty ReportInfo on each call without storing it. Changes
		// made to that object are lost unless setReportInfo is called first.
		return reportInfo == null ? new ReportInfo() : reportInfo;
	}

	public void setReportInfo(ReportInfo reportInfo) {
		this.reportInfo = reportInfo;
	}
}
