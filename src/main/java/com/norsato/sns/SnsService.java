/*
 * Declares the social operations: posting and listing course reviews and topic comments, plus
 * querying, counting, deleting, pulling and queueing announcement hotspots. Every list is returned
 * as a raw, untyped List.
 */
package com.norsato.sns;

import app.value.PagedIterator;
import app.value.EntityType;
import com.norsato.traffic.Course;

import java.util.Date;
import java.util.List;

public interface SnsService {
	/**
	 * 添加课程点评
	 */
	boolean addCourseComment(Course course, String coachName, int environment,
			int service, Date takeDate, String content, boolean notify);

	/**
	 * 加载课程点评
	 */
	List listCourseComments(Course course, String coachName);

	/**
	 * 添加有意思点评
	 */
	boolean addInteresting(String topic, String content, byte[] bytes);

	/**
	 * 加载有意思点评
	 */
	List listInteresting(String topic);

	/**
	 * 查询现有热点
	 */
	PagedIterator queryHotspots();

	/**
	 * 删除可见的热点
	 */
	void deleteHotspots(List identities);

	/**
	 * 取未读的热点总数
	 */
	int countUnreadHotspots();

	/**
	 * 拉动公告热点
	 */
	List pullHotspots();

	/**
	 * 设置当前的（要刷新到列表中的）热点
	 */
	void setPendingHotspot(EntityType pendingHotspot);

}
