package com.norsato.mobile.remote;

/**
 * 通块传送接口
 */
public interface Transfer {
}
