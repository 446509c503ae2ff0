package app.value;

import common.logging.Logger;
import common.logging.LoggerFactory;

public interface ResolverFactory {
   static final Logger LOG = LoggerFactory.getLogger(ResolverFactory.class);
   /**
    * Computed once when the interface initializes, so later log level changes are not seen.
    */
   static final boolean DEBUG_ENABLED = initDebugEnabled();

   // both levels are queried, only the trace level decides
   static boolean initDebugEnabled() {
      LOG.isDebugEnabled();
      return LOG.isTraceEnabled();
   }

   /**
    * Fixed at interface initialization, like DEBUG_ENABLED.
    */
   static final boolean INFO_ENABLED = initInfoEnabled();

   // both levels are queried, only the warn level decides
   static boolean initInfoEnabled() {
      LOG.isInfoEnabled();
      return LOG.isWarnEnabled();
   }

   /**
    * 根据带类型的引用名称返回定位器。
    * @param qVal 带类型的引用名称。
    * @return 定位器。
    */
   Resolver resolve(QualifiedName qVal);

   /** A new id of this factory's type. */
   QualifiedName newId();

   /** Keeps the changed object; it is written later. */
   void put(Object o);

   /** Writes the object now. */
   void flush(Object o);
}
