/*
 * An Iterator that is also Iterable and reports an item count, a page count and whether a page
 * exists, with a page size that can be set.
 */
package app.value;

import app.cache.core.CodecUtil;
import java.util.Iterator;

public interface PagedIterator extends Iterator, Iterable {
   /**
    * Same instance as CodecUtil.UNSUPPORTED.
    */
   UnsupportedOperationException UNSUPPORTED = CodecUtil.UNSUPPORTED;
   PagedIterator EMPTY = new EmptyPagedIterator();

   int getCount();

   int getPageCount();

   boolean hasPage(int page);

   void setPageSize(int size);
}
