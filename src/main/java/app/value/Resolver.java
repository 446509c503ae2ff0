package app.value;

public interface Resolver {
   /**
    * 返回定位器的键名。
    * @return 定位器的键名。
    */
   QualifiedName getKey();
}
