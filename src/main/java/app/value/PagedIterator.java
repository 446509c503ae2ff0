package app.value;

import app.cache.core.CacheUtil;
import java.util.Iterator;

public interface PagedIterator extends Iterator, Iterable {
   /**
    * Same instance as CacheUtil.UNSUPPORTED.
    */
   UnsupportedOperationException UNSUPPORTED = CacheUtil.UNSUPPORTED;
   PagedIterator EMPTY = new EmptyPagedIterator();

   int getCount();

   int getPageCount();

   boolean hasPage(int page);

   void setPageSize(int size);
}
