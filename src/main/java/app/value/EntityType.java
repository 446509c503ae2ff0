package app.value;

import app.cache.core.CacheUtil;
import java.util.Collection;

public interface EntityType {
   /**
    * Same instance as CacheUtil.UNSUPPORTED, so identity checks against either one match.
    */
   UnsupportedOperationException UNSUPPORTED = CacheUtil.UNSUPPORTED;
   Variant setProperty(String propname, Variant variant);
   Variant get(String propname);   
   RecordType getMetadata();
   Collection properties();
}
