/*
 * Base for named record types built from Field2 entries; it is itself a ScalarType, created
 * without registering. Subclasses supply get(i) and size(), which field lookup and toString rely
 * on. create and createFromClass return SortedStructType instances sorted by name. valueOf parses
 * the "name{type field;...}" text that toString writes and keeps the fields in written order.
 */
package app.value;

import java.util.ArrayList;

public abstract class RecordType extends ScalarType {
   /**
    * Shares the name "array" with ScalarType.ARRAY but is not registered, so the name registry
    * keeps pointing at ScalarType.ARRAY.
    */
   public static final RecordType ARRAY = new EmptyArrayType(ScalarType.ARRAY.getName());

   protected RecordType(Class type) {
      super(type.getSimpleName(), false);
   }

   public static RecordType create(String name, Field2... fields) {
      return new SortedStructType(name, fields);
   }

   public static RecordType createFromClass(Class type, Field2... fields) {
      return new SortedStructType(type, fields);
   }

   // parses text of the form "name{type field;type field;}"
   public static RecordType valueOf(String text) {
      // Empty text throws here, before any parsing, because charAt(0) has no character to read.
      char ch = text.charAt(0);
      int start;
      for(start = 0; start < text.length(); ++start) {
         ch = text.charAt(start);
         if (' ' != ch) {
            if ('\t' != ch) {
               break;
            }
         }
      }

      int pos;
      if (-1 == (pos = text.indexOf(123, start))) {
         throw new IllegalArgumentException("bad format 2.");
      } else {
         int end;
         // Walks back from the '{' (code 123) over spaces and tabs so the type name has no
         // trailing blanks: "Point {" gives "Point".
         for(end = pos - 1; end > start; --end) {
            ch = text.charAt(end);
            if (' ' != ch) {
               if ('\t' != ch) {
                  break;
               }
            }
         }

         ++end;
         String typeName = text.substring(start, end);
         ArrayList fields = new ArrayList();
         ++pos;

         while(true) {
            // Spaces, tabs and line breaks between fields are skipped. Once the text runs out, ch
            // keeps the last character that was read.
            if (pos < text.length()) {
               ch = text.charAt(pos);
               if (' ' == ch || '\t' == ch || '\n' == ch || '\r' == ch) {
                  ++pos;
                  continue;
               }
            }

            // A // comment runs to the next '\n', which must exist. Spaces and tabs after that
            // line break are skipped as well.
            if ('/' == ch && pos + 1 < text.length() && '/' == text.charAt(pos + 1)) {
               ++pos;
               pos = text.indexOf('\n', pos);
               if (-1 == pos) {
                  throw new IllegalArgumentException("bad format(notfind char '\\n')");
               }

               do {
                  ++pos;
                  if (pos >= text.length()) {
                     break;
                  }
               } while(' ' == (ch = text.charAt(pos)) || '\t' == ch);
            }

            if ('/' == ch && pos + 1 < text.length() && '*' == text.charAt(pos + 1)) {
               while(true) {
                  ++pos;
                  if (-1 == (pos = text.indexOf(47, pos))) {
                     throw new IllegalArgumentException("bad format('' expected)");
                  }

                  if ('*' == text.charAt(pos - 1)) {
                     do {
                        ++pos;
                        if (pos >= text.length()) {
                           break;
                        }
                     } while(' ' == (ch = text.charAt(pos)) || '\t' == ch);
                     break;
                  }
               }
            }

            // Each field is written as "type name;". The type runs to the next space or tab, and
            // the name runs from the next non-blank character to ';', with trailing blanks cut.
            if ('}' != ch) {
               int nameStart;
               for(nameStart = pos + 1; nameStart < text.length() && ' ' != (ch = text.charAt(nameStart)) && '\t' != ch; ++nameStart) {
               }

               String fieldTypeName;
               if ((fieldTypeName = text.substring(pos, nameStart)).length() == 0) {
                  throw new IllegalArgumentException("bad format(type name expected)");
               }

               ScalarType fieldType;
               // A type name missing from the registry gets a fresh ScalarType that is not
               // registered, so unknown field types are accepted.
               if ((fieldType = (ScalarType)ScalarType.registry.get(fieldTypeName)) == null) {
                  fieldType = new ScalarType(fieldTypeName, false);
               }

               do {
                  ++nameStart;
                  if (nameStart >= text.length()) {
                     break;
                  }
               } while(' ' == (ch = text.charAt(nameStart)) || '\t' == ch);

               // Text with no ';' after the field name is rejected, and the message reports where
               // the name starts.
               if (-1 == (pos = text.indexOf(';', nameStart))) {
                  throw new IllegalArgumentException("bad format(';' expected) at " + nameStart);
               }

               int nameEnd;
               for(nameEnd = pos - 1; nameEnd >= nameStart; --nameEnd) {
                  ch = text.charAt(nameEnd);
                  if (' ' != ch) {
                     if ('\t' != ch) {
                        break;
                     }
                  }
               }

               ++nameEnd;
               Field2 field = Field2.of(fieldType, text.substring(nameStart, nameEnd));
               fields.add(field);
               ++pos;
               // The loop continues only while text remains, so parsing also ends when the text
               // stops right after a ';'.
               if (pos < text.length()) {
                  continue;
               }
            }

            // Example: "Point{int32 x;int32 y;}" gives a StructType named Point whose fields,
            // int32 x and int32 y, keep their written order.
            return new StructType(typeName, (Field2[])fields.toArray(new Field2[fields.size()]));
         }
      }
   }

   public Field2 getDefaultField() {
      return Field2.STRING_ID;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else {
         // Two record types are equal when their names match, whatever their fields.
         return RecordType.class.isInstance(other) ? this.getName().equals(((RecordType)other).getName()) : false;
      }
   }

   public int indexOfField(String name) {
      // Scans from the end with an exact, case-sensitive match, so among duplicate names the last
      // one wins; returns -1 when the name is absent.
      for(int i = this.size() - 1; i >= 0; --i) {
         if (this.get(i).name.equals(name)) {
            return i;
         }
      }

      return -1;
   }

   public abstract Field2 get(int index);

   public abstract int size();

   public String toString() {
      StringBuilder builder = new StringBuilder(this.size() * 16 + 16);
      builder.append(this.getName());
      builder.append('{');

      // Writes the same form that valueOf reads, for example "Point{int32 x;int32 y;}".
      for(int i = 0; i < this.size(); ++i) {
         Field2 field = this.get(i);
         builder.append(field.type.getName());
         builder.append(' ');
         builder.append(field.getName());
         builder.append(';');
      }

      builder.append('}');
      return builder.toString();
   }

   protected RecordType(String name) {
      super(name, false);
   }
}
