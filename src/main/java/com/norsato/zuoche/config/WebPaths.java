package com.norsato.zuoche.config;

import com.norsato.zuoche.fqa.FqaConstants;

/**
 * Paths of the booking site's pages, below the site address.
 */
public final class WebPaths {
	public static final String BOOKING_SEARCH_PATH = "/zct/search.jspx?";
	public static final String ORDER_DETAIL_PATH = FqaConstants.ORDER_DETAIL_PATH;

	private WebPaths() {
	}
}
