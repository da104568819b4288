/*
 * Stand-in for the xUtils request parameters: query string parameters (sent in the URL) and body
 * parameters (text or files, sent in a POST body).
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private final List<Map.Entry<String, String>> mQueryParams = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, Object>> mBodyParams = new ArrayList<Map.Entry<String, Object>>();

	public void addQueryStringParameter(String name, String value) {
		mQueryParams.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, value));
	}

	public void addBodyParameter(String name, String value) {
		mBodyParams.add(new AbstractMap.SimpleImmutableEntry<String, Object>(name, value));
	}

	public void addBodyParameter(String name, File file) {
		mBodyParams.add(new AbstractMap.SimpleImmutableEntry<String, Object>(name, file));
	}

	/**
	 * 查询参数，按加入顺序
	 */
	public List<Map.Entry<String, String>> getQueryStringParams() {
		return Collections.unmodifiableList(mQueryParams);
	}

	/**
	 * 表单参数（值为 String 或 File），按加入顺序
	 */
	public List<Map.Entry<String, Object>> getBodyParams() {
		return Collections.unmodifiableList(mBodyParams);
	}

	/**
	 * 是否含有文件参数（需用 multipart 发送）
	 */
	public boolean hasFile() {
		for (Map.Entry<String, Object> entry : mBodyParams) {
			if (entry.getValue() instanceof File) {
				return true;
			}
		}
		return false;
	}
}
