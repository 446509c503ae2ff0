/*
 * Holds an image's path, a time value and a name. Writes them to a Parcel so Android can rebuild
 * the object in another component.
 */
package com.norsato.ui.app.imageselector.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {
	private String path;
	private long time;
	private String name;

	public Image(String path, long time, String name) {
		this.path = path;
		this.time = time;
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public long getTime() {
		return time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(path);
		out.writeLong(time);
		out.writeString(name);
	}

	public static final Parcelable.Creator CREATOR = new ImageParcelCreator();

	/**
	 * Reads the fields in the order writeToParcel writes them: string, long, string. Changing one
	 * order without the other corrupts the rebuilt object.
	 */
	protected Image(Parcel in) {
		this.path = in.readString();
		this.time = in.readLong();
		this.name = in.readString();
	}


}
