/*
 * Holds a reference string of the form type$id!suffix and splits it using two offsets computed
 * once. typeEnd sits just past the '$' (0 when there is none), and idEnd sits at the '!' (the
 * string length when there is none). The getters cut the parts out of this one string, and equals
 * and hashCode use only the id part, type included, so the suffix never affects identity.
 */
package app.value;

import app.cache.core.CodecUtil;
import java.io.Serializable;

/**
 * 带类型的引用名称，格式为：类型$标识!后缀。
 */
public final class QualifiedName implements Serializable {
   final String value;
   final int typeEnd;
   final int idEnd;
   public static final QualifiedName EMPTY = new QualifiedName((String) null);

   public static final boolean isEmpty(QualifiedName name) {
      return name == null || name.value.length() == 0;
   }

   public static final QualifiedName create(String plainId, String type, String suffix) {
      return new QualifiedName(plainId, suffix, type);
   }

   public static final QualifiedName createForClass(String plainId, Class type) {
      return new QualifiedName(plainId, (String) null, simpleNameOf(type));
   }

   public static final String simpleNameOf(Class type) {
      return type == null ? null : type.getSimpleName();
   }

   public static final QualifiedName valueOf(String text) {
      return text != null && text.length() != 0 ? new QualifiedName(text) : EMPTY;
   }

   public boolean equals(Object other) {
      if (this == other)
         return true;
      // Any other object is compared by parsing its toString(). For example, "User$7!a" equals the
      // string "User$7!b", because both ids are "User$7".
      return other instanceof QualifiedName ? this.getId().equals(((QualifiedName) other).getId())
            : this.getId().equals(valueOf(other.toString()).getId());
   }

   public int hashCode() {
      return this.getId().hashCode();
   }

   public QualifiedName withType(String type) {
      return type.equals(this.getType()) ? this : new QualifiedName(this.getPlainId(), this.getSuffix(), type);
   }

   public String getId() {
      return this.value.length() == this.idEnd ? this.value : this.value.substring(0, this.idEnd);
   }

   public String getType() {
      // typeEnd counts the '$', hence the minus one: in "User$7", typeEnd is 5 and the type is
      // "User".
      return this.typeEnd <= 0 ? null : this.value.substring(0, this.typeEnd - 1);
   }

   public String getSuffix() {
      // idEnd sits on the '!', so the suffix starts one position past it.
      return this.value.length() == this.idEnd ? "" : this.value.substring(this.idEnd + 1);
   }

   public String getPlainId() {
      return this.idEnd == 0 ? "" : this.value.substring(this.typeEnd, this.idEnd);
   }

   public String getEscapedId() {
      String plainId = this.getPlainId();
      // A plain id containing '^' (code 94) comes back without its type and with its first '^'
      // turned into '$'. Any other id comes back whole, type included.
      return -1 != plainId.indexOf(94) ? plainId.replaceFirst("\\^", "\\$") : this.getId();
   }

   /** The 8-digit hex plain id as a number; 0 for any other id. */
   public int getChecksum() {
      String plainId = this.getPlainId();
      return plainId.length() == 8 ? CodecUtil.parseHex(plainId, 8, 0) : 0;
   }

   public boolean hasType() {
      return this.typeEnd > 0;
   }

   public QualifiedName withTypeOf(Class type) {
      return this.withType(simpleNameOf(type));
   }

   public String toString() {
      return this.value;
   }

   public QualifiedName(String text) {
      String plainId;
      if (text != null && text.length() != 0) {
         this.value = text;
         // 36 is '$'. typeEnd is moved one past it so the plain id starts there.
         int typeEnd = this.value.indexOf(36);
         if (-1 == typeEnd) {
            typeEnd = 0;
         } else {
            ++typeEnd;
         }

         // 33 is '!' and is searched for only after the type, so a '!' before the '$' stays part
         // of the type. Example: "User$1a2b3c4d!x" gives typeEnd 5 and idEnd 13, so the plain id
         // is "1a2b3c4d" and the suffix is "x".
         int idEnd = this.value.indexOf(33, typeEnd);
         if (-1 == idEnd) {
            idEnd = this.value.length();
         }

         if ((plainId = this.value.substring(typeEnd, idEnd)).length() == 8) {
            // An 8-character plain id goes through CodecUtil.parseHex; the result is not kept.
            CodecUtil.parseHex(plainId, 8, 0);
         }

         this.typeEnd = typeEnd;
         this.idEnd = idEnd;
      } else {
         // Null or empty text gives an empty value with both offsets at zero; EMPTY is built this
         // way.
         this.typeEnd = 0;
         this.idEnd = 0;
         this.value = "";
      }
   }

   public static final String qualifyWith(String actionName, Class controllerClass) {
      String controllerName = simpleNameOf(controllerClass);
      // Without a '$', the action is only prefixed with "Class$", and only when the simple name is
      // non-empty. With a '$', the text is kept only if its prefix equals the class name and a '^'
      // follows. Otherwise it is nested: "Other$run" with class Home becomes "Home$Other^run".
      int mark = actionName.indexOf(36);
      if (-1 == mark) {
         StringBuilder builder = new StringBuilder();
         if (controllerName != null && controllerName.length() > 0) {
            builder.append(controllerName).append('$');
         }
         actionName = builder.append(actionName).toString();
      } else {
         String controllerName1 = actionName.substring(0, mark);
         if (!controllerName.equals(controllerName1) || -1 == actionName.indexOf(94, mark)) {
            actionName = new StringBuilder(controllerName).append('$').append(controllerName1).append('^')
                  .append(actionName.substring(mark + 1)).toString();
         }
      }
      return actionName;
   }

   private QualifiedName(String plainId, String suffix, String type) {
      CodecUtil.parseHex(plainId, 8, 0);
      // With a type, the stored text becomes type$plainId, and typeEnd lands just past the '$'.
      if (type != null) {
         plainId = new StringBuilder(type).append('$').append(plainId).toString();
         this.typeEnd = type.length() + 1;
      } else {
         this.typeEnd = 0;
      }

      // idEnd is taken before any suffix is appended, so the '!' lands exactly at idEnd. Note that
      // create() passes its type and suffix to this constructor in swapped order.
      if (suffix != null) {
         this.idEnd = plainId.length();
         this.value = new StringBuilder(plainId).append('!').append(suffix).toString();
      } else {
         this.value = plainId;
         this.idEnd = plainId.length();
      }
   }
}
