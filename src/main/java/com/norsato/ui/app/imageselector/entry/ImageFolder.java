/*
 * Groups images under a folder name and collects them into a list that is created when the first
 * valid image is added.
 */
package com.norsato.ui.app.imageselector.entry;

import java.util.ArrayList;


/**
 * 图片目录实体
 */
public class ImageFolder {
	private String name;
	private ArrayList<Image> images;

	/**
	 * Drops null images and images whose path CodecUtil reports as null or empty. After the
	 * name-only constructor, getImages stays null until a valid image arrives.
	 */
	public void addImage(Image image) {
		if (image == null || app.cache.core.CodecUtil.isNullOrEmpty(image.getPath())) {
			return;
		}

		if (images == null) {
			images = new ArrayList<>();
		}
		images.add(image);
	}

	public String getName() {
		return name;
	}

	public ArrayList<Image> getImages() {
		return images;
	}

	@Override
	public String toString() {
		return "Folder{" +
				"name='" + name + '\'' +
				", images=" + images +
				'}';
	}

	public ImageFolder(String name) {
		this.name = name;
	}

	public ImageFolder(String name, ArrayList<Image> images) {
		this.name = name;
		this.images = images;
	}

}
