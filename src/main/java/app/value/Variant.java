/*
 * Holds one immutable typed value as a ScalarType tag plus two slots: SHORT, INT and LONG keep
 * their number in a long field, and other tags keep their content in an object field, which is
 * null for the typed null constants. Values come in through the public constructor, the valueOf
 * and of factories, or the static convertX methods, each mapping one Java source type to a
 * requested tag. Getters return the slot directly when the tag already matches and otherwise go
 * through convertTo, which dispatches back into the same convertX methods. String arrays are
 * joined with ';' and convertString splits on ';' to reverse it.
 */
package app.value;

import app.cache.core.CodecUtil;
import java.util.Date;

public class Variant {
	// 空引用值对象
	public static final Variant NULL_VALUE = new Variant(ScalarType.NULL);
	public static final Variant NULL_DATE = new Variant(ScalarType.DATE);
	public static final Variant NULL_STRING = new Variant(ScalarType.STRING);
	public static final Variant NULL_BYTES = new Variant(ScalarType.BYTES);
	public static final Variant NULL_VARIANT = new Variant(ScalarType.VARIANT);
	public static final Variant NULL_INT = new Variant(ScalarType.INT);
	
	/**
	 * Shared result for splitting a null or empty string; callers get this same instance, tagged
	 * STRING_ARRAY even when STRING_LIST was requested.
	 */
	public static final Variant EMPTY_STRING_ARRAY = new Variant(ScalarType.STRING_ARRAY,new String[0]);
	
	public static final Variant ZERO = new Variant(ScalarType.INT,0l);
	public static final Variant ONE = new Variant(ScalarType.INT,1l);
	
	/**
	 * Booleans are plain INT values 1 and 0; TRUE and FALSE are the same instances as ONE and
	 * ZERO.
	 */
	public static final Variant TRUE = ONE;
	public static final Variant FALSE = ZERO;

	/**
	 * Decides which of the two slots is meaningful; every getter and convertTo branches on it.
	 */
	private final ScalarType type;
	/**
	 * Content for non-integer tags (String, Date, byte[], Double, arrays, a nested Variant, other
	 * objects); null for SHORT, INT, LONG and the typed nulls.
	 */
	private final Object value;
	/**
	 * Integer content for SHORT, INT and LONG; 0 for every other tag.
	 */
	private final long number;
	

	private Variant(ScalarType type) {
		this.type = type;
		this.value = null;
		this.number = 0;
	}

	/**
	 * Classifies a raw object by its runtime class; only Integer, Long, String, Date, byte[],
	 * Double and Variant are recognised, so Short, Float, Boolean and the like become OBJECT when
	 * objectPassable is true and raise IllegalArgumentException otherwise.
	 */
	public Variant(Object value, boolean objectPassable) {
		if (null == value) {
			this.type = ScalarType.NULL;
			this.number = 0;
			this.value = null;
		} else if (Integer.class.isInstance(value)) {
			this.type = ScalarType.INT;
			this.number = (Integer) value;
			this.value = null;
		} else if (Long.class.isInstance(value)) {
			this.number = ((Long) value).longValue();
			this.value = null;
			// Longs within ±Integer.MAX_VALUE are tagged INT, larger magnitudes LONG: 5L gives
			// INT, 3000000000L gives LONG, and Integer.MIN_VALUE gives LONG because the lower
			// bound is -Integer.MAX_VALUE.
			if (number > Integer.MAX_VALUE || number < -Integer.MAX_VALUE) {
				type = ScalarType.LONG;
			} else {
				type = ScalarType.INT;
			}
		} else if (String.class.isInstance(value)) {
			this.type = ScalarType.STRING;
			this.value = (String) value;
			this.number = 0;
		} else if (Date.class.isInstance(value)) {
			this.type = ScalarType.DATE;
			this.value = (Date) value;
			this.number = 0;
		} else if (byte[].class.isInstance(value)) {
			this.type = ScalarType.BYTES;
			this.value = (byte[]) value;
			this.number = 0;
		} else if (Double.class.isInstance(value)) {
			this.type = ScalarType.DOUBLE;
			this.value = (Double) value;
			this.number = 0;
		} else if (Variant.class.isInstance(value)) {
			this.type = ScalarType.VARIANT;
			this.value = (Variant) value;
			this.number = 0;
		} else {
			if (objectPassable) {
				// 允许传递通用对象
				this.type = ScalarType.OBJECT;
				this.value = value;
				this.number = 0;
			} else {
				throw new IllegalArgumentException("不能兼容性的类型（只支持基本类型）：" + value.getClass().getName());
			}
		}
	}

	/**
	 * An int, short or long argument widens to the long overload below instead of this one, while
	 * a primitive double is boxed and lands here in the object slot.
	 */
	private Variant(ScalarType type, Object value) {
		this.type = type;
		this.value = value;
		this.number = 0;
	}

	private Variant(ScalarType type, long n) {
		this.type = type;
		this.value = null;
		this.number = n;
	}

	public static Variant convertInt(int i, ScalarType toType) {
		if (null == toType || ScalarType.INT == toType || ScalarType.LONG == toType) {
			return new Variant(toType, i);
		} else if (ScalarType.SHORT == toType) {
			// The bound is symmetric at ±32767: 1200 becomes SHORT 1200, while 40000 and -32768
			// both throw.
			if (i > Short.MAX_VALUE || i < -Short.MAX_VALUE) {
				throw new IllegalArgumentException("转为int16数值溢出：" + i);
			}
			return new Variant(toType, (short) i);
		} else if (ScalarType.STRING == toType) {
			return new Variant(toType, String.valueOf(i));
		} else if (ScalarType.DATE == toType) {
			// java.util.Date reads the int as milliseconds since the epoch, so 1000 becomes one
			// second after it.
			return new Variant(toType, new Date(i));
		} else if (ScalarType.VARIANT == toType) {
			// valueOf(int) returns from the INT branch above, so this nesting stops after one
			// level.
			return new Variant(toType, Variant.valueOf(i));
		}
		throw new IllegalArgumentException("不能兼容类型：" + ScalarType.INT + " => " + toType.getName());
	}

	public static Variant convertLong(long i, ScalarType toType) {
		if (null == toType || ScalarType.LONG == toType) {
			return new Variant(toType, i);
		} else if (ScalarType.INT == toType) {
			// Same symmetric bound as the public constructor, so Integer.MIN_VALUE is rejected
			// here.
			if (i > Integer.MAX_VALUE || i < -Integer.MAX_VALUE) {
				throw new IllegalArgumentException("int数值溢出：" + i);
			}
			return new Variant(toType, (int) i);
		} else if (ScalarType.SHORT == toType) {
			if (i > Short.MAX_VALUE || i < -Short.MAX_VALUE) {
				throw new IllegalArgumentException("short数值溢出：" + i);
			}
			return new Variant(toType, (short) i);
		} else if (ScalarType.STRING == toType) {
			return new Variant(toType, String.valueOf(i));
		} else if (ScalarType.DOUBLE == toType) {
			return new Variant(toType, Double.valueOf(i));
		} else if (ScalarType.DATE == toType) {
			return new Variant(toType, new Date(i));
		} else if (ScalarType.VARIANT == toType) {
			return new Variant(toType, Variant.valueOf(i));
		}
		throw new IllegalArgumentException("不能兼容类型：" + ScalarType.LONG + " => " + toType.getName());
	}

	public static Variant convertDouble(Double d, ScalarType toType) {
		if (null == toType || ScalarType.DOUBLE == toType) {
			return new Variant(toType, d);
		} else if (ScalarType.STRING == toType) {
			return new Variant(toType, d.toString());
		} else if (ScalarType.VARIANT == toType) {
			return new Variant(toType, Variant.ofDouble(d));
		}
		throw new IllegalArgumentException("不能兼容类型：" + ScalarType.DOUBLE + " => " + toType.getName());
	}

	public static Variant convertString(String s, ScalarType toType) {
		if (null == toType || ScalarType.STRING == toType) {
			return new Variant(toType, s);
		} else if (ScalarType.SHORT == toType || ScalarType.INT == toType) {
			// A null string counts as 0 for every numeric target, and a non-numeric string makes
			// parseInt, parseLong or parseDouble throw NumberFormatException; SHORT goes through
			// convertInt so its range check still applies.
			return Variant.convertInt((null == s ? 0 : Integer.parseInt(s)), toType);
		} else if (ScalarType.LONG == toType) {
			return new Variant(toType, (null == s ? 0 : Long.parseLong(s)));
		} else if (ScalarType.DOUBLE == toType) {
			// The conditional yields a primitive double, which is boxed into the object slot where
			// getDouble reads it.
			return new Variant(toType, (null == s ? 0D : Double.parseDouble(s)));
		} else if (ScalarType.DATE == toType) {
			return new Variant(toType, CodecUtil.parseDate(s));
		} else if (ScalarType.VARIANT == toType) {
			return new Variant(toType, new Variant(ScalarType.STRING,s));
		} else if (ScalarType.STRING_ARRAY == toType || ScalarType.STRING_LIST == toType) {
			// Splits on ';', the separator convertTo joins with: "a;b" gives ["a", "b"], and
			// String.split drops trailing empty parts, so "a;;" gives ["a"].
			if(null==s || s.length()==0)return EMPTY_STRING_ARRAY;
			String[] ss = s.split("\\;");
			return new Variant(toType,ss);
		} else if (ScalarType.ID == toType) {
			return new Variant(ScalarType.STRING,s);
		} else if (ScalarType.OBJECT == toType) {
			return new Variant(ScalarType.STRING,s);
		}
		throw new IllegalArgumentException("不能兼容类型：" + ScalarType.STRING + " => " + toType.getName());
	}

	public static Variant convertDate(Date d, ScalarType toType) {
		if (null == toType || ScalarType.DATE == toType) {
			return new Variant(toType, d);
		} else if (ScalarType.STRING == toType) {
			// A null date maps to the shared NULL_STRING and is never passed to the formatter.
			if (null == d)
				return Variant.NULL_STRING;
			return new Variant(toType, CodecUtil.formatIsoBasic(d));
		} else if (ScalarType.VARIANT == toType) {
			return new Variant(toType, Variant.ofDate(d));
		}
		throw new IllegalArgumentException("不能兼容类型：" + ScalarType.DATE + " => " + toType.getName());
	}

	public static Variant convertBytes(byte[] bytes, ScalarType toType) {
		if (null == toType || ScalarType.BYTES == toType) {
			return new Variant(toType, bytes);
		} else if (ScalarType.STRING == toType) {
			return new Variant(toType, CodecUtil.toString(bytes));
		} else if (ScalarType.VARIANT == toType) {
			return new Variant(toType, Variant.valueOf(bytes));
		}
		throw new IllegalArgumentException("不能兼容类型：" + ScalarType.BYTES + " => " + toType.getName());
	}
	
	// variant转型要注意并且避免循环调用问题
	public static Variant convertObject(Object value, ScalarType toType) {
		// Typed null constants exist only for STRING, SHORT/INT, DATE, BYTES and VARIANT; LONG,
		// DOUBLE and other targets get NULL_VALUE, whose tag is NULL.
		if (null == value) {
			if(ScalarType.STRING == toType)return Variant.NULL_STRING;
			else if(ScalarType.SHORT == toType || ScalarType.INT == toType)return Variant.NULL_INT;
			else if(ScalarType.DATE == toType)return Variant.NULL_DATE;
			else if(ScalarType.BYTES == toType)return Variant.NULL_BYTES;
			else if(ScalarType.VARIANT == toType)return Variant.NULL_VARIANT;
			return Variant.NULL_VALUE;
		} else if (Integer.class.isInstance(value)) {
			return Variant.convertInt((Integer) value, toType);
		} else if (String.class.isInstance(value)) {
			return Variant.convertString((String) value, toType);
		} else if (Date.class.isInstance(value)) {
			return Variant.convertDate((Date) value, toType);
		} else if (Short.class.isInstance(value)) {// Variant只接受int
			return Variant.convertInt((Short) value, toType);
		} else if (byte[].class.isInstance(value)) {
			return Variant.convertBytes((byte[]) value, toType);
		} else if (Double.class.isInstance(value)) {
			return Variant.convertDouble((Double) value, toType);
		} else if (Long.class.isInstance(value)) {
			return Variant.convertLong((Long) value, toType);
		} else if (Variant.class.isInstance(value)) {
			// A Variant input is wrapped as VARIANT whatever toType is, without calling convertTo,
			// so a conversion chain cannot cycle back through here.
			Variant var = (Variant) value;
			return new Variant(ScalarType.VARIANT, var);
		}
		// Any other object is stored unchanged under toType, with no check that its class fits
		// that tag.
		return new Variant(toType, value);
	}

	public static Variant ofDouble(Double d) {
		return Variant.convertDouble(d, ScalarType.DOUBLE);
	}
	
	/**
	 * The entity type sits in the object slot; getObject returns it through its final branch.
	 */
	public static Variant ofReference(EntityType entityType) {
		return new Variant(ScalarType.REFERENCE,entityType);
	}

	/**
	 * Wraps an array read from a stream under its array type; the array is kept, not copied.
	 */
	public static Variant ofArray(Object data, ScalarType type) {
		return new Variant(type, data);
	}

	public static Variant ofDate(Date d) {
		return Variant.convertDate(d, ScalarType.DATE);
	}

	public static Variant valueOf(short s) {
		return Variant.convertInt(s, ScalarType.SHORT);
	}

	public static Variant valueOf(int i) {
		return Variant.convertInt(i, ScalarType.INT);
	}

	/**
	 * Always tagged LONG, unlike the public constructor, which tags 5L as INT.
	 */
	public static Variant valueOf(long l) {
		return Variant.convertLong(l, ScalarType.LONG);
	}

	public static Variant valueOf(String s) {
		return Variant.convertString(s, ScalarType.STRING);
	}

	public static Variant valueOf(byte[] bytes) {
		return Variant.convertBytes(bytes, ScalarType.BYTES);
	}

	public boolean isNull() {
		return ScalarType.NULL == this.type;
	}


	@Override
	public String toString() {
		// Prints the tag's toString, a space, then getObject(), so ONE ends in " 1".
		return new StringBuilder().append(this.type.toString()).append(' ').append(getObject()).toString();
	}

	public ScalarType getType() {
		return this.type;
	}
	
	public boolean isNumeric() {
		return this.type.hasJavaType();
	}

	/**
	 * SHORT and INT read the number slot, LONG is range-checked first, and other tags convert to
	 * INT and read that number: STRING "42" gives 42, and a NULL Variant goes through
	 * convertObject to NULL_INT and gives 0.
	 */
	public int getInt() {
		if (this.type == ScalarType.SHORT || this.type == ScalarType.INT) {
			return (int) this.number;
		} else if (this.type == ScalarType.LONG) {
			// 超过int范围
			if (this.number > Integer.MAX_VALUE || this.number < -Integer.MAX_VALUE) {
				throw new IllegalArgumentException("int数值溢出：" + this.number);
			}
			return (int) this.number;
		}
		Variant v = this.convertTo(ScalarType.INT);
		return (int) v.number;

	}

	/**
	 * INT and LONG values must fit ±32767, so an INT of 40000 throws here instead of truncating.
	 */
	public short getShort() {
		if (this.type == ScalarType.SHORT) {
			return (short) this.number;
		} else if (this.type == ScalarType.INT || this.type == ScalarType.LONG) {
			// 超过short范围
			if (this.number > Short.MAX_VALUE || this.number < -Short.MAX_VALUE) {
				throw new IllegalArgumentException("short数值溢出：" + this.number);
			}
			return (short) this.number;
		}
		Variant v = this.convertTo(ScalarType.SHORT);
		return (short) v.number;
	}

	public long getLong() {
		if (this.type == ScalarType.SHORT || this.type == ScalarType.INT || this.type == ScalarType.LONG) {
			return this.number;
		}
		// For a NULL Variant this yields NULL_VALUE, whose number slot gives 0; STRING "9" parses
		// to 9.
		Variant v = this.convertTo(ScalarType.LONG);
		return v.number;
	}

	/**
	 * SHORT, INT and LONG are read from number. For other types the null check runs before the
	 * type check, so -1 is returned whenever the object slot is empty.
	 */
	public double getDouble() {
		if (this.type == ScalarType.SHORT || this.type == ScalarType.INT || this.type == ScalarType.LONG) {
			return (double) this.number;
		}
		if (null == this.value)
			return -1;
		if (this.type == ScalarType.DOUBLE) {
			return (double) this.value;
		}
		// A STRING such as "2.5" reaches parseDouble through convertString and returns 2.5; tags
		// without a DOUBLE route in convertTo throw IllegalArgumentException.
		Variant v = this.convertTo(ScalarType.DOUBLE);
		return (double) v.value;
	}

	public String getString() {
		if (this.type == ScalarType.STRING) {
			return (String) this.value;
		}
		// INT 7 gives "7", a DATE is formatted by CodecUtil.formatIsoBasic, a NULL Variant yields
		// null through NULL_STRING, and a string array is joined with ';'.
		Variant v = this.convertTo(ScalarType.STRING);
		return (String) v.value;
	}

	public String[] getStringArray() {
		if(ScalarType.STRING_LIST == this.type || ScalarType.STRING_ARRAY == this.type) {
			// Returns the stored array itself; a STRING source is instead split on ';' through
			// convertString.
			return (String[]) this.value;
		}
		Variant v = this.convertTo(ScalarType.STRING_ARRAY);
		return (String[]) v.value;
	}
	
	public byte[] getBytes() {
		if (this.type == ScalarType.BYTES) {
			return (byte[]) this.value;
		}
		Variant v = this.convertTo(ScalarType.BYTES);
		return (byte[]) v.value;
	}

	public Date getDate() {
		if (this.type == ScalarType.DATE) {
			return (Date) this.value;
		}
		Variant v = this.convertTo(ScalarType.DATE);
		return (Date) v.value;
	}

	/**
	 * Boxes the number slot as Integer, Short or Long for the integer tags; every other tag
	 * returns the object slot, which is null for NULL.
	 */
	public Object getObject() {
		if (ScalarType.INT == this.type) {
			return (int) this.number;
		} else if (ScalarType.SHORT == this.type) {
			return (short) this.number;
		} else if (ScalarType.STRING == this.type) {
			return this.value;
		} else if (ScalarType.DATE == this.type) {
			return this.value;
		} else if (ScalarType.BYTES == this.type) {
			return this.value;
		} else if (ScalarType.LONG == this.type) {
			return this.number;
		} else if (ScalarType.VARIANT == this.type) {
			return this.value;
		} else if (ScalarType.NULL == this.type) {
			return (Object) null;
		} else {
			return this.value;
		}
	}

	public boolean isComposite() {
		return this.type.isArrayOfPrimitive();
	}

	public Variant convertTo(ScalarType toType) {
		// Equal tags return this same instance rather than a new one.
		if (toType == this.type) {
			return this;
		}
		// The first branch matching this Variant's own tag returns, so any STRING source,
		// including a STRING to STRING_LIST request, is handled by convertString.
		if (ScalarType.SHORT == this.type || ScalarType.INT == this.type) {
			return Variant.convertInt((int) this.number, toType);
		} else if (ScalarType.LONG == this.type) {
			return Variant.convertLong(this.number, toType);
		} else if (ScalarType.STRING == this.type) {
			return Variant.convertString((String) this.value, toType);
		} else if (ScalarType.DATE == this.type) {
			return Variant.convertDate((Date) this.value, toType);
		} else if (ScalarType.BYTES == this.type) {
			return Variant.convertBytes((byte[]) this.value, toType);
		} else if (ScalarType.NULL == this.type) {
			return Variant.convertObject((Object) null, toType);
		} else if (ScalarType.DOUBLE == this.type) {
			return Variant.convertDouble((Double) this.value, toType);
		} if (ScalarType.STRING_ARRAY == this.type && ScalarType.STRING == toType) {
			String[] vs = (String[])this.value;
			if (null == vs || vs.length == 0)
				return Variant.NULL_STRING;
			if (1 == vs.length)
				return Variant.convertString(vs[0], toType);
			// Twelve characters per element is only an initial capacity; the builder grows as
			// needed.
			StringBuilder b = new StringBuilder(vs.length * 12);
			b.append(vs[0]);
			for (int i = 1; i < vs.length; i++) {
				b.append(';');
				b.append(vs[i]);
			}
			return Variant.convertString(b.toString(), toType);
		} else if (ScalarType.STRING_LIST == this.type && ScalarType.STRING == toType) {
			String[] vs = (String[])this.value;
			if (null == vs || vs.length == 0)
				return Variant.NULL_STRING;
			if (1 == vs.length)
				return Variant.convertString(vs[0], toType);
			StringBuilder b = new StringBuilder(vs.length * 12);
			b.append(vs[0]);
			for (int i = 1; i < vs.length; i++) {
				b.append(';');
				b.append(vs[i]);
			}
			return Variant.convertString(b.toString(), toType);
		} else if (ScalarType.INT_ARRAY == this.type && ScalarType.STRING == toType) {
			int[] vs = (int[])this.value;
			if (null == vs || vs.length == 0)
				return Variant.NULL_STRING;
			if (1 == vs.length)
				return Variant.convertInt(vs[0], toType);
			StringBuilder b = new StringBuilder(vs.length * 12);
			b.append(vs[0]);
			for (int i = 1; i < vs.length; i++) {
				b.append(';');
				b.append(vs[i]);
			}
			return Variant.convertString(b.toString(), toType);
		} else if (ScalarType.STRING == this.type && ScalarType.STRING_LIST == toType) {
			return Variant.convertString((String) this.value, toType);
		} else if (ScalarType.STRING_LIST == this.type && ScalarType.STRING_ARRAY == toType) {
			// The new STRING_ARRAY Variant shares the same String[] as this one.
			return new Variant(toType,this.value);
		}
		throw new IllegalArgumentException("未能支持的类型转换：" + this.type.getName() + " => " + toType.getName());
	}

	/**
	 * With null the stored array itself is returned, not a copy; otherwise v.length elements are
	 * copied from index 0, so a v longer than the stored array makes System.arraycopy throw
	 * IndexOutOfBoundsException.
	 */
	public int[] copyInts(int[] v) {
		if(null == v) {
			return (int[])this.value;
		}
		System.arraycopy(this.value, 0, v, 0, v.length);
		return v;
	}

	/**
	 * Same contract as copyInts, for a stored long array.
	 */
	public long[] copyLongs(long[] v) {
		if(null == v) {
			return (long[])this.value;
		}
		System.arraycopy(this.value, 0, v, 0, v.length);
		return v;
	}

	/**
	 * Same contract as copyInts, for a stored short array.
	 */
	public short[] copyShorts(short[] v) {
		if(null == v) {
			return (short[])this.value;
		}
		System.arraycopy(this.value, 0, v, 0, v.length);
		return v;
	}
	
	/**
	 * Same contract as copyInts; with a target array, each copied element must fit v's component
	 * type or System.arraycopy throws ArrayStoreException.
	 */
	public Object[] copyObjects(Object[] v) {
		if(null == v) {
			return (Object[])this.value;
		}
		System.arraycopy(this.value, 0, v, 0, v.length);
		return v;
	}
	
	/**
	 * Same contract as copyInts, for a stored String array such as a STRING_ARRAY or STRING_LIST
	 * value.
	 */
	public String[] copyStrings(String[] v) {
		if(null == v) {
			return (String[])this.value;
		}
		System.arraycopy(this.value, 0, v, 0, v.length);
		return v;
	}
}
