/*
 * Rebuilds Image objects through Image's protected Parcel constructor and allocates Image arrays
 * for the Image CREATOR.
 */
package com.norsato.ui.app.imageselector.entry;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageParcelCreator implements Parcelable.Creator<Image> {
	@Override
	public Image createFromParcel(Parcel source) {
		return new Image(source);
	}

	@Override
	public Image[] newArray(int size) {
		return new Image[size];
	}
}
