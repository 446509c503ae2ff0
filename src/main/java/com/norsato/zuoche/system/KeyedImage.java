/*
 * Pairs a string key with an image byte array, stored without copying.
 */
package com.norsato.zuoche.system;

public class KeyedImage {
	
	public KeyedImage(String key,byte[] buffer) {
		this.key=key;
		this.image=buffer;
	}
	
	public String key;
	public byte[] image;
}
