/*
 * Exposes only a getter for ip; nothing in this class assigns it.
 */
package com.drarilor.mobile.firefly.util;

/**
 * 查询手机外网IP的返回，如 {"ip":"1.2.3.4"}
 */
public class IPBean {

	private String ip;

	public String getIp() {
		return ip;
	}
}
