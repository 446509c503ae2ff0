package com.norsato.zuoche.config;

/**
 * Names the app and the booking pages share: payment channels and intent extras.
 */
public final class AppInfo {
	public static final String PAY_WEIXIN = "weixin";
	public static final String PAY_ALIPAY = "alipay";
	public static final String EXTRA_FOR_RESULT = "for_result";

	private AppInfo() {
	}
}
