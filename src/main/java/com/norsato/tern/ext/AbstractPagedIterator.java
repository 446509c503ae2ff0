/*
 * Pages through a CursorList that also extends this class. hasPage selects a 1-based page and sets
 * the index window, then next returns items through get until the window is used up. The page
 * count is worked out lazily, and a totalPages of -1 means it is not yet computed.
 */
package com.norsato.tern.ext;

import app.value.PagedIterator;
import com.norsato.mobile.persistence.CursorList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractPagedIterator implements PagedIterator {

    /**
     * Returns up to n items, or all of them when n is below 1 or above the count. Lists give a
     * subList view, and other iterators are read in pages of at most 128, e.g. 300 items give
     * pages of 128, 128 and 44.
     */
    public static final List takeItems(PagedIterator iter, int n) {
        if (iter == null || iter.getCount() == 0) return Collections.emptyList();
        if (n < 1 || (n > iter.getCount() && iter.getCount() > 0)) n = iter.getCount();
        if (List.class.isInstance(iter)) {
            List l = (List) iter;
            return n != l.size() ? l.subList(0, n) : l;
        }
        ArrayList rc = new ArrayList(n);
        int pageNo = 1, pageSize = n > 128 ? 128 : n;
        iter.setPageSize(pageSize);
        while (n > 0 && iter.hasPage(pageNo)) {
            for (Iterator it = iter.iterator(); it.hasNext(); ) {
                rc.add(it.next());
                n--;
                if (n <= 0) break;
            }
            pageNo++;
        }
        return rc;
    }

    /**
     * Rounds up, e.g. 25 items with page size 10 give 3 pages, and clears the window so hasNext is
     * false until hasPage runs.
     */
    protected void computePageCount() {
        CursorList cl = (CursorList) this;
        totalPages = cl.getCount() / pageSize;
        if (cl.getCount() % pageSize > 0) totalPages++;

        currentPage = 0;
        pageStart = 0;
        pageEnd = 0;
    }

    public int getPageCount() {
        if (-1 == totalPages) computePageCount();
        return totalPages;
    }

    public boolean hasNext() {
        return pageStart < pageEnd;
    }

    public boolean hasPage(int pageNo) {
        if (pageNo < 1) return false;
        if (-1 == totalPages) computePageCount();
        if (pageNo > totalPages) return false;
        pageStart = (pageNo - 1) * pageSize;
        // Asking for the current page again only rewinds pageStart to the page start; pageEnd is
        // kept.
        if (pageNo == currentPage) return true;
        currentPage = pageNo;
        pageEnd = pageStart + pageSize;
        if (pageEnd > ((CursorList) this).getCount()) pageEnd = ((CursorList) this).getCount();
        return true;
    }

    public Object next() {
        return pageStart < pageEnd ? get(pageStart++) : null;
    }

    public void remove() {
        throw PagedIterator.UNSUPPORTED;
    }

    public void setPageSize(int size) {
        if (pageSize != size) {
            // A size of -1 puts all items on one page, with a size of at least 1 even when the
            // list is empty.
            pageSize = -1 == size ? Math.max(((CursorList) this).getCount(), 1) : size;
            computePageCount();
        }
    }

    protected abstract Object get(int i);

    public Iterator iterator() {
        return this;
    }

    protected int currentPage;

    protected int pageEnd;


    protected int pageStart;
    protected int pageSize = 10;
    protected int totalPages = -1;
}
