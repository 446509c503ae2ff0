/*
 * Cursor over indexed values that can also seek by position and be used in a for-each loop.
 */
package com.norsato.tern;

import app.cache.core.CodecUtil;

import java.util.Iterator;

public interface PoiIterator extends Iterable, Iterator {

	UnsupportedOperationException UNSUPPORTED = CodecUtil.UNSUPPORTED;

	/**
	 * Shared and stateless: seek and remove do nothing on it.
	 */
	PoiIterator EMPTY = new EmptyPoiIterator();

	int getCount();

	int getPosition();

	void seek(int n);

	boolean isValidIndex(int n);

	Object valueAt(int n);

	static final class EmptyPoiIterator implements PoiIterator {

		@Override
		public final int getCount() {
			return 0;
		}

		@Override
		public final int getPosition() {
			return 0;
		}

		@Override
		public final boolean isValidIndex(int n) {
			return false;
		}

		@Override
		public final Object valueAt(int n) {
			return null;
		}

		@Override
		public final void seek(int n) {
		}

		@Override
		public final boolean hasNext() {
			return false;
		}

		@Override
		public final Object next() {
			// Returns null instead of throwing, since hasNext is always false.
			return null;
		}

		@Override
		public final void remove() {
		}

		@Override
		public final Iterator iterator() {
			// Returns itself, so a for-each loop over it ends at once.
			return this;
		}
	}

}
