/*
 * Holds a record or an array of Variant values described by a RecordType, and converts between
 * such nodes, Java objects and the stream format. fromObject and setProperty turn Java values into
 * nodes through accessors found in the factory, adding fields to MetadataTable types on demand.
 * Record types met along the way are interned into one TypeRegistry context shared by a node and
 * its children. readValue and readFields decode a node by walking its field types, and writeValue
 * and writeFields encode it in the same order, so the two sides must stay in step.
 */
package app.serial.stream;

import static app.value.ScalarType.ARRAY;
import static app.value.ScalarType.ARRAY_DATE;
import static app.value.ScalarType.ARRAY_ID;
import static app.value.ScalarType.ARRAY_INT16;
import static app.value.ScalarType.ARRAY_INT32;
import static app.value.ScalarType.ARRAY_INT64;
import static app.value.ScalarType.ARRAY_STRING;
import static app.value.ScalarType.BYTES;
import static app.value.ScalarType.DATE;
import static app.value.ScalarType.DOUBLE;
import static app.value.ScalarType.ID;
import static app.value.ScalarType.INT16;
import static app.value.ScalarType.INT32;
import static app.value.ScalarType.INT64;
import static app.value.ScalarType.MAPPED;
import static app.value.ScalarType.NULL;
import static app.value.ScalarType.STRING;
import static app.value.ScalarType.VARIANT;

import app.cache.core.CodecUtil;
import app.serial.error.SerialException;
import app.value.Accessor;
import app.value.AccessorRegistry;
import app.value.EntityType;
import app.value.Field2;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.TypeRegistry;
import app.value.Variant;

import com.norsato.tern.ext.MetadataRecord;
import com.norsato.tern.ext.MetadataTable;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.NoSuchElementException;

/**
 * 以元数据描述字段的序列化节点，可为对象或数组
 */
public class ObjectNode extends MetadataRecord {

	/**
	 * Used to find accessors for nested Java values in setProperty; it is null for nodes built by
	 * fromMetadata, which then accept only values needing no accessor.
	 */
	final AccessorRegistry factory;
	/**
	 * Passed on to every child node, so all record types of one graph land in one registry; the
	 * constructor substitutes a fresh registry for null.
	 */
	final TypeRegistry context;
	
	private ObjectNode(RecordType metadata, TypeRegistry context, AccessorRegistry factory) {
		super(metadata);
		this.factory = factory;
		this.context = context==null?new TypeRegistry():context;
	}
		
	public static ObjectNode fromMetadata(RecordType typedef,TypeRegistry context){
		return new ObjectNode(typedef,context,null);
	}
	
	/**
	 * Uses the accessor's metadata, or a MetadataTable derived from the class when it has none.
	 * The accessor then writes the object's fields in, and the resulting metadata, which may have
	 * gained fields meanwhile, is interned.
	 */
	public static ObjectNode fromObject(Object target,Accessor vr,AccessorRegistry factory, TypeRegistry context){
	    RecordType typedef = vr.getMetadata();
		if (typedef== null){
			typedef = new MetadataTable(target.getClass());
		}
		ObjectNode item = new ObjectNode(typedef,context,factory);
		item.init();
		vr.writeValue(target, item);
		item.context.intern(item.getMetadata());
		return (item);
	}

	@Override protected void onMetadataAdded(RecordType metadata,int fieldIndex) {
		context.intern(metadata);
	}
	
	/**
	 * Sets a named field, or appends an item when this node is an array, and returns the previous
	 * value of an existing field, otherwise null. Null, numeric and composite values are converted
	 * to the field type; entities are stored as they are; collections and object arrays become
	 * child array nodes; anything else becomes a child record via a factory accessor.
	 */
	@Override public Variant setProperty(String fieldName,Variant value){
		/* 字段不存在时，仅可在可扩展的元数据上追加 */
		MetadataTable mapping = null;
		
		int fieldIndex;
		Variant prev = null;
		// Arrays take unnamed items only: each call appends a NULL placeholder, and the value is
		// then stored in that new slot.
		if(this.isArray()){
			if(fieldName!=null) {
				throw new IllegalArgumentException("置入数据项不应该指定名称："+fieldName);
			}
			fieldIndex = values.size();
			values.add(Variant.NULL_VALUE);
		}else{
			fieldIndex = metadata.indexOfField(fieldName);
			// An unknown name is accepted only on a MetadataTable. A field is added, typed after
			// the value, or after the entity's metadata for MAPPED values, and a null slot is
			// inserted at the returned index so values stays aligned with the fields.
			if(fieldIndex<0) {
				if(!(metadata instanceof MetadataTable)){
					throw new SerialException("没有属性项："+fieldName);
				}
				mapping = (MetadataTable)(metadata);
				ScalarType type = value.getType();
				Field2 attr = Field2.of(
				 MAPPED==type
				 ?((EntityType)(value.getObject())).getMetadata()
				 :type,
				 	fieldName);
				fieldIndex = mapping.addField(attr);
				values.add(fieldIndex, null);
			}else{
				prev = (Variant)values.get(fieldIndex);
			}
		}
		
		/* 空值、数值或复合值：按字段类型转换后直接置入 */
		if(value.isNull()||value.isNumeric()||value.isComposite()){
			Field2 attr = metadata.get(fieldIndex);
			// Conversion happens only when the field declares a different type; for example, an
			// INT32 value set on an INT64 field is stored converted to INT64.
			if(attr!=null&&!(attr.type.equals(value.getType()))){
				value = value.convertTo(attr.type);
			}
			values.set(fieldIndex, value);
			return prev;
		}
		
		Object sample = value.getObject();
		
		/* 已是实体对象，直接置入并登记其元数据 */
		if(sample instanceof EntityType){
			EntityType item = (EntityType)sample;
			values.set(fieldIndex,value);
			RecordType typedef = item.getMetadata();
			context.intern(typedef);
			return prev;
		}
		
		Class<? extends Object> clazz = sample.getClass();
		// Without a factory no accessor is looked up, so only collections and object arrays are
		// handled below.
		Accessor vr = factory==null?null:factory.find(clazz);
		if(vr==null){
			if(sample instanceof Collection<?>){
				Collection<?> ss = (Collection<?>)(sample);
				// An empty collection is stored as the NULL value, not as an empty array node.
				if(ss.size()==0) {
					values.set(fieldIndex,Variant.NULL_VALUE);
					return prev;
				}else{
					ObjectNode item = new ObjectNode(RecordType.ARRAY,this.context,this.factory);
					// Each element goes through setProperty on the child array, so nested
					// collections, arrays and accessor-backed objects are converted recursively.
					for(Object s:ss) item.setProperty(null,Variant.convertObject(s, ScalarType.OBJECT));
					values.set(fieldIndex,Variant.convertObject(item, MAPPED));
					// On a field just added to a MetadataTable, the type guessed from the value is
					// replaced by ARRAY.
					if(mapping!=null) mapping.setField(fieldIndex, Field2.of(ARRAY, fieldName));
					return prev;
				}
			}
			
			if(sample.getClass().isArray()){
				Object[] ss = (Object[])(sample);
				if(ss.length==0) {
					values.set(fieldIndex,Variant.NULL_VALUE);
					return prev;
				}else{
					ObjectNode item = new ObjectNode(RecordType.ARRAY,this.context,this.factory);
					for(Object s:ss) item.setProperty(null,Variant.convertObject(s, ScalarType.OBJECT));
					values.set(fieldIndex,Variant.convertObject(item, MAPPED));
					if(mapping!=null) mapping.setField(fieldIndex, Field2.of(ARRAY, fieldName));
					return prev;
				}
			}
			
			// The error names the path, e.g. a record named Order gives Order.lines for a named
			// field or Order[2] for the third array item.
			String name = String.valueOf(getMetadata().getName());
			StringBuilder sb = new StringBuilder(name);
			if(fieldName==null){
				sb.append("[").append(fieldIndex).append("]");
			}else{
				sb.append(".").append(fieldName);
			}
			sb.append(" 不支持的置入类型：");
			sb.append(sample.getClass().toString());
            throw new IllegalArgumentException(sb.toString());
		}
		
		/* 由访问器转换为子节点 */
		RecordType typedef = vr.getMetadata();
		if (typedef== null) {
			typedef = new MetadataTable(sample.getClass());
		}
		
		ObjectNode item = new ObjectNode(typedef,this.context,this.factory);
		item.init();
		vr.writeValue(sample, item);
		values.set(fieldIndex,Variant.convertObject(item, MAPPED));
		typedef = item.getMetadata();
		this.context.intern(typedef);
		return prev;
	}
	
	
	/**
	 * Returned when a typed array header gives a count of zero or less, so nothing is allocated.
	 */
	static final int[] emptyInts = new int[0];
	static final short[] emptyShorts = new short[0];
	static final long[] emptyLongs = new long[0];
	static final Date[] emptyDates = new Date[0];
	static final String[] emptyStrings = new String[0];

	/**
	 * Caps the first allocation for a decoded array, so a large count read from the stream is only
	 * backed by memory as items actually arrive.
	 */
	private static final int INITIAL_ARRAY_CAPACITY = 1024;

	/**
	 * Rejects a negative count and returns the first capacity: 10 gives 10, 100000 gives 1024.
	 */
	private static int capacityFor(int len) throws IOException {
		if(len<0) throw new IOException("无效的数组长度："+len);
		return Math.min(len, INITIAL_ARRAY_CAPACITY);
	}

	/**
	 * Doubles the capacity without passing the declared length; long arithmetic keeps current*2
	 * from overflowing. With len 3000 the capacities go 1024, 2048, 3000.
	 */
	private static int nextCapacity(int current,int len) {
		return (int)Math.min((long)current*2, (long)len);
	}

	/**
	 * Reads one value of the declared type. Scalars are read directly, and typed arrays are read
	 * as a count followed by their items. Any other type, such as VARIANT or a record type, starts
	 * with a type name. A null name gives a NULL value, and a name known to the context is read as
	 * a record node. Any other name must name a ScalarType and is read as that type.
	 */
	public static Variant readValue(SerialReader reader,ScalarType item,TypeRegistry context) throws IOException{
		if(INT16==item){
			// INT16 is read as an int body and narrowed to short.
			return Variant.valueOf((short)(reader.readIntBody()));
		}else if(INT32==item){
			return Variant.valueOf(reader.readIntBody());
		}else if(STRING==item){
			return Variant.valueOf(reader.readString());
		}else if(BYTES==item){
			return Variant.valueOf(reader.readBytes());
		}else if(DATE==item){
			return Variant.ofDate(CodecUtil.parseDate(reader.readString()));
		}else if (ID==item){
			return Variant.valueOf(reader.readString());
		}else if (INT64==item){
			return Variant.valueOf(reader.readLongBody());
		}else if (DOUBLE==item){
			return Variant.ofDouble(reader.readDouble());
			
		}else if (ARRAY_INT32==item){
			int i=0,len = reader.readIntBody();
			int[] data = emptyInts;
			if(len>0){
				data = new int[capacityFor(len)];
				for(;i<len;i++){
					// The array grows only when the write position reaches its current end.
					if(i==data.length) data = Arrays.copyOf(data, nextCapacity(data.length,len));
					data[i]=reader.readIntBody();
				}
			}
			return Variant.ofArray(data, item);
		}else if (ARRAY_INT16==item){
			int i=0,len = reader.readIntBody();
			short[] data = emptyShorts;
			if(len>0){
				data = new short[capacityFor(len)];
				for(;i<len;i++){
					if(i==data.length) data = Arrays.copyOf(data, nextCapacity(data.length,len));
					data[i]=(short)reader.readIntBody();
				}
			}
			return Variant.ofArray(data, item);
		}else if (ARRAY_STRING==item||ARRAY_ID==item){
			int i=0,len = reader.readIntBody();
			String[] data = emptyStrings;
			if(len>0){
				data = new String[capacityFor(len)];
				for(;i<len;i++){
					if(i==data.length) data = Arrays.copyOf(data, nextCapacity(data.length,len));
					data[i]=reader.readString();
				}
			}
			// ID arrays are decoded as ARRAY_STRING, so the ID type is not kept.
			return Variant.ofArray(data, ARRAY_STRING);
		}else if (ARRAY_DATE==item){
			int i=0,len = reader.readIntBody();
			Date[] data = emptyDates;
			if(len>0){
				data = new Date[capacityFor(len)];
				for(;i<len;i++){
					if(i==data.length) data = Arrays.copyOf(data, nextCapacity(data.length,len));
					data[i]=CodecUtil.parseDate(reader.readString());
				}
			}
			return Variant.ofArray(data, item);
		}else if (ARRAY_INT64==item){
			int i=0,len = reader.readIntBody();
			long[] data = emptyLongs;
			if(len>0){
				data = new long[capacityFor(len)];
				for(;i<len;i++){
					if(i==data.length) data = Arrays.copyOf(data, nextCapacity(data.length,len));
					data[i]=reader.readLongBody();
				}
			}
			return Variant.ofArray(data, item);
			
		}else if(ARRAY == item) {
			int i=0,len = reader.readIntBody();
			// Unlike the typed arrays, a generic array with a negative count fails in capacityFor,
			// and a count of 0 yields a zero-length array. Each item carries its own type name and
			// is read as VARIANT.
			Object[] arr = new Object[capacityFor(len)];
			for(;i<len;i++){
				if(i==arr.length) arr = Arrays.copyOf(arr, nextCapacity(arr.length,len));
				arr[i]=readValue(reader,ScalarType.VARIANT,context);
			}
			return Variant.ofArray(arr, item);
		}
		String name = reader.readString();
		if(name==null) return Variant.convertObject(null, NULL);
		/* "*" 表示与声明的类型相同 */
		if("*".equals(name)) name=item.getName();
		// Record names take precedence; a name not found in the context falls back to a
		// ScalarType, whose body is then read by the recursive call.
		RecordType typedef = null==context?null:context.get(name);
		if(typedef==null) {
			item = ScalarType.findJavaType(name);
			if(item==null) throw new NoSuchElementException("没能找到相应的对象元数据："+name);
			return readValue(reader,item,context);
		}
		// Nested records share the context, so a definition read once resolves at every depth.
		ObjectNode record = fromMetadata(typedef,context);
		record.readFields(reader);
		return Variant.convertObject(record, MAPPED);
	}
	
	/**
	 * An array reads a count and then that many VARIANT items, appending each. A record reads one
	 * value per field, in metadata order, into existing slots, so the field order must match what
	 * writeFields wrote.
	 */
	protected void readFields(SerialReader reader) throws IOException {
		int i,len;
		if(isArray()){
			len = reader.readIntBody();
			for(i=0;i<len;i++){
				Variant item = readValue(reader,VARIANT,context);
				values.add(item);
			}
		}else{
			len = metadata.size();
			for(i=0;i<len;i++){
				Field2 ty = metadata.get(i);
				Variant value = readValue(reader,ty.type,context);
				values.set(i, value);
			}
		}
	}
	
	/**
	 * Writes a value in the form readValue expects for the declared type. For a MAPPED node under
	 * VARIANT, the record name precedes the fields. An array node under any other type writes only
	 * its fields. A record writes "*" when the declared type equals its metadata, otherwise its
	 * name.
	 */
	public static void writeValue(final SerialWriter writer,
	ScalarType item,Variant value) throws IOException {
		if(value==null||value.isNull()){
			// Null values of any declared type are written as a zero-length byte run.
			writer.write(null, 0, 0);
		}else if(value.getType()==MAPPED){
			ObjectNode vrr = (ObjectNode)(value.getObject());
			if(VARIANT==item){
				String name = vrr.getMetadata().getName();
				writer.write(name);
				writeFields(writer,vrr);
			}else if(vrr.isArray()){
				writeFields(writer,vrr);
			}else{
				if(item.equals(vrr.getMetadata())){
					writer.write("*");
				}else{
					String name = vrr.getMetadata().getName();
					writer.write(name);
				}
				writeFields(writer,vrr);
			}
		}else if(INT16==item){
			writer.writeShort(value.getShort());
		}else if(INT32==item){
			writer.write(value.getInt());
		}else if(STRING==item){
			writer.write(value.getString());
		}else if(BYTES==item){
			byte[] data = value.getBytes();
			writer.write(data,0,data==null?0:data.length);
		}else if(DATE==item){
			writer.writeDate(value.getDate());
		}else if (ID==item){
			writer.write(value.getString());
		}else if (INT64==item){
			writer.writeLong(value.getLong());
		}else if(DOUBLE==item){
			writer.writeDouble(value.getDouble());
			
		}else if(VARIANT==item){
			// A VARIANT scalar is written as its type name followed by its value under that type,
			// which lets readValue look the type up by name.
			writer.write(value.getType().getName());
			writeValue(writer, value.getType(), value);

		}else if (ARRAY_INT32==item){
			int i=0,len;
			// Typed arrays are copied out of the Variant and written as the count followed by each
			// element.
			int[] s = value.copyInts((int[])null); 
			writer.write(len=s.length);
			for(;i<len;i++) writer.write(s[i]);
		}else if (ARRAY_INT16==item){
			int i=0,len;
			short[] s = value.copyShorts((short[])null);
			writer.write(len=s.length);
			for(;i<len;i++) writer.writeShort(s[i]);
		}else if (ARRAY_STRING==item || ARRAY_ID==item){
			int i=0,len;
			String[] s = value.copyStrings(null);
			writer.write(len=s.length);
			for(;i<len;i++) writer.write(s[i]);
		}else if (ARRAY_DATE==item){
			int i=0,len;
			Date[] s = (Date[])value.copyObjects(null);
			writer.write(len=s.length);
			for(;i<len;i++) writer.writeDate(s[i]);
		}else if (ARRAY_INT64==item){
			int i=0,len;
			long[] s = value.copyLongs((long[])null);
			writer.write(len=s.length);
			for(;i<len;i++) writer.writeLong(s[i]);
		}else if (ARRAY==item){
			// An array value as readValue gives it back: the count, then each item with its type.
			int i=0,len;
			Object[] s = value.copyObjects(null);
			writer.write(len=s.length);
			for(;i<len;i++) writeValue(writer, VARIANT, (Variant)s[i]);

		}else{
			throw new IOException("不支持的类型："+item);
		}
	}
	
	/**
	 * Array nodes write their item count and then each item as VARIANT, with a null slot written
	 * as a null value. Records write each field under its declared type in metadata order, with no
	 * count, since the reader takes the field count from the metadata.
	 */
	protected static void writeFields(SerialWriter writer,ObjectNode vrr) throws IOException {
		RecordType metadata = vrr.getMetadata();
		if(metadata==null) throw new IOException("没有元数据！");
		if(vrr.isArray()){
			int i,len = vrr.values.size();
			writer.write(len);
			for(i=0;i<len;i++){
				Variant item = (Variant)vrr.values.get(i);
				if(item==null) {
					writeValue(writer,ScalarType.NULL,null);
				}else {
					writeValue(writer, VARIANT, item);
				}
			}
		}else{
			int i,len = metadata.size();
			for(i=0;i<len;i++){
				Field2 ty = metadata.get(i);
				writeValue(writer,ty.type,(Variant)vrr.values.get(i));
			}
		}
	}
	
	/**
	 * Writes the fields only, with no type name, so the reader must learn the root type
	 * separately; ObjectDecoder reads a name before calling readFields.
	 */
	public void write(SerialWriter writer) throws IOException {
		writeFields(writer,this);
	}

}
