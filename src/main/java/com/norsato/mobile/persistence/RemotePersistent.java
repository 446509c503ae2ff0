package com.norsato.mobile.persistence;

import app.value.Resolver;

/**
 * 远程对象
 * 
 */
public interface RemotePersistent extends Resolver {

	/**
	 * 是否是无效的远程数据
	 */
	public boolean isStale();

	/**
	 * 从旧对象中拷贝属性
	 * 
	 * @param oldOne
	 *            旧对象
	 */
	public void copyFrom(Object oldOne);

	/**
	 * 完成载入动作
	 */
	public void refresh();

}
