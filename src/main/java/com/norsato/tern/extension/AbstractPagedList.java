/*
 * Presents an indexed source as fixed-size pages and iterates within the selected page. gotoPage
 * sets the cursor and the page's end bound. hasNext and next then walk from the cursor to that
 * bound, and getItem reads by offset within the page. The page count is computed lazily from
 * getCount, and it is recomputed with the position reset whenever the page size changes. takeList
 * gathers up to a given number of items from any PoiIterator.
 */
package com.norsato.tern.extension;

import com.norsato.tern.PoiIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 分页列表
 * 
 */
public abstract class AbstractPagedList implements PoiIterator {
	private int pageSize = 10;
	private int pageCount = -1;
	private int currentPage;
	private int cursor;
	private int pageOffset;
	private int pageEnd;

	/**
	 * 转到指定的页次，页的索引必须从1开始
	 * 
	 */
	public final boolean gotoPage(final int page) {
		if (page <= 0) {
			return false;
		}

		if (-1 == pageCount) {
			recalculatePages();
		}

		if (page > pageCount) {
			return false;
		}

		// The cursor is reset even when the requested page is already current, so the page can be
		// iterated again; for example, page 3 with size 10 starts at index 20.
		cursor = pageOffset = (page - 1) * pageSize;

		if (page == currentPage) {
			return true;
		}
		/**
		 * 初始化指针以支持可重复遍历
		 */
		currentPage = page;

		// The last page is clipped to the total; for example, 25 items with size 10 make page 3
		// end at 25.
		pageEnd = cursor + pageSize;
		if (pageEnd > getCount()) {
			pageEnd = getCount();
		}
		return true;

	}

	/**
	 * 读当前页中的单个元素，越界时返回null。<br>
	 * 
	 */
	public final Object getItem(final int i) {
		if (i < 0 || i >= pageEnd - pageOffset) {
			return null;
		}

		cursor = pageOffset + i;
		return get(cursor);
	}

	public final void setPageSize(final int size) {
		if (pageSize != size) {
			// -1 means a single page holding every item, with a size of at least 1 even when the
			// source is empty.
			pageSize = size == -1 ? Math.max(getCount(), 1) : size;

			recalculatePages();
		}
	}

	public final int getPageNumber() {
		return currentPage;
	}

	protected abstract Object get(int index);

	public Iterator iterator() {
		return this;
	}

	public boolean hasNext() {
		return cursor < pageEnd;
	}

	public Object next() {
		return hasNext() ? get(cursor++) : null;
	}

	public void remove() {
		throw UNSUPPORTED;
	}

	// -----------------------------------------------------------------
	private void recalculatePages() {
		// Ceiling division, so 25 items at size 10 give 3 pages. Afterwards no page is selected,
		// and hasNext stays false until gotoPage is called.
		pageCount = getCount() / pageSize;
		if (getCount() % pageSize > 0) {
			pageCount++;
		}

		pageOffset = cursor = currentPage = 0;
		pageEnd = 0;
	}

    public static final List takeList(PoiIterator iterator, final int count) {
		final List result;
		if (iterator == null || iterator.getCount() == 0) {
			result = Collections.emptyList();
		} else {
			int fetchCount = count;
			// A count of zero or less, or one beyond the total, takes everything.
			if (fetchCount <= 0 || fetchCount > iterator.getCount() && iterator.getCount() > 0) {
				fetchCount = iterator.getCount();
			}
			if (List.class.isInstance(iterator)) {
				final List list = (List) iterator;
				result = list.size() == fetchCount ? list : list.subList(0,
						fetchCount);
			} else {
				final List list = new ArrayList(fetchCount);
				// Walks pages of at most 128 items from page 1 until enough items are taken or
				// gotoPage returns false.
				iterator.setPageSize(fetchCount <= 128 ? fetchCount : 128);
				for (int i = 1; fetchCount > 0 && iterator.gotoPage(i); i++) {
					final Iterator it = iterator.iterator();
					while (it.hasNext()) {
						list.add(it.next());
						if (--fetchCount <= 0) {
							break;
						}
					}
				}

				result = list;
			}
		}

		return result;
	}
}
