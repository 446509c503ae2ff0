package app.value;

import app.cache.core.CodecUtil;
import java.util.Collection;

public interface EntityType {
   /**
    * Same instance as CodecUtil.UNSUPPORTED, so identity checks against either one match.
    */
   UnsupportedOperationException UNSUPPORTED = CodecUtil.UNSUPPORTED;
   Variant setProperty(String propname, Variant variant);
   Variant get(String propname);   
   RecordType getMetadata();
   Collection properties();
}
