/*
 * Behaves as a paged iterator with no items: counts are zero, no page or next item exists, next()
 * throws, and iterator() returns itself, so for-each loops end at once.
 */
package app.value;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The paged iterator with no items: PagedIterator.EMPTY.
 */
final class EmptyPagedIterator implements PagedIterator {
	public int getCount() {
		return 0;
	}

	public int getPageCount() {
		return 0;
	}

	public boolean hasPage(int page) {
		return false;
	}

	/**
	 * Page size has no effect, since there are no items to split.
	 */
	public void setPageSize(int size) {
	}

	public boolean hasNext() {
		return false;
	}

	public Object next() {
		throw new NoSuchElementException();
	}

	public void remove() {
		throw UNSUPPORTED;
	}

	public Iterator iterator() {
		return this;
	}
}
