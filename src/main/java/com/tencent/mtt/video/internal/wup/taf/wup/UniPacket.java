package com.tencent.mtt.video.internal.wup.taf.wup;

import com.tencent.mtt.video.export.taf.jce.JceInputStream;
import com.tencent.mtt.video.export.taf.jce.JceOutputStream;
import com.tencent.mtt.video.export.taf.jce.JceStruct;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A WUP packet: servant and function names, a request id, and named values, each value JCE
 * encoded on its own with its type name beside it. encode() gives a 4-byte big-endian length
 * (the whole packet's) followed by a JCE body: tag 1 version, 2 request id, 3 servant, 4 function,
 * 5 the list of named values. decode() reads back exactly what encode() wrote.
 */
public class UniPacket {
	public static final int PACKET_VERSION = 3;

	private static final String TYPE_STRING = "string";
	private static final String TYPE_INT = "int32";
	private static final String TYPE_LONG = "int64";
	private static final String TYPE_BYTE = "char";
	private static final String TYPE_BOOLEAN = "bool";
	private static final String TYPE_BYTES = "list<char>";

	/**
	 * One named value: tag 0 name, tag 1 type (a JceStruct's class name or one of the plain
	 * types), tag 2 the value's own JCE bytes.
	 */
	public static final class Entry extends JceStruct {
		static byte[] cache_data;

		public String name = "";
		public String type = "";
		public byte[] data = null;

		public Entry() {
		}

		public void writeTo(JceOutputStream _os) {
			_os.write(name, 0);
			_os.write(type, 1);
			_os.write(data, 2);
		}

		public void readFrom(JceInputStream _is) {
			name = _is.readString(0, true);
			type = _is.readString(1, true);
			if (null == cache_data) {
				cache_data = new byte[] { 0 };
			}
			data = _is.read(cache_data, 2, true);
		}
	}

	private static ArrayList<Entry> cache_entries;

	private int mVersion = PACKET_VERSION;
	private int mRequestId = 0;
	private String mServantName = "";
	private String mFuncName = "";
	private String mEncodeName = "UTF-8";
	private int mPacketSize = 0;
	private LinkedHashMap<String, Entry> mValues = new LinkedHashMap<String, Entry>();
	private HashMap<String, Object> mDecoded = new HashMap<String, Object>();

	public void setEncodeName(String encodeName) {
		if (encodeName != null && encodeName.length() > 0) {
			mEncodeName = encodeName;
		}
	}

	public void setRequestId(int requestId) {
		mRequestId = requestId;
	}

	public int getRequestId() {
		return mRequestId;
	}

	public void setServantName(String servantName) {
		mServantName = servantName == null ? "" : servantName;
	}

	public String getServantName() {
		return mServantName;
	}

	public void setFuncName(String funcName) {
		mFuncName = funcName == null ? "" : funcName;
	}

	public String getFuncName() {
		return mFuncName;
	}

	/**
	 * The size in bytes of the packet last encoded or decoded.
	 */
	public int getPacketSize() {
		return mPacketSize;
	}

	/**
	 * Encodes value at once. It may be a JceStruct, String, Integer, Long, Byte, Boolean or
	 * byte[]; anything else, or null, throws IllegalArgumentException.
	 */
	public void put(String name, Object value) {
		if (name == null) {
			throw new IllegalArgumentException("put name can not be null");
		}
		if (value == null) {
			throw new IllegalArgumentException("put value can not be null");
		}
		JceOutputStream os = newOutputStream();
		String type;
		if (value instanceof JceStruct) {
			((JceStruct) value).writeTo(os);
			type = value.getClass().getName();
		} else if (value instanceof String) {
			os.write((String) value, 0);
			type = TYPE_STRING;
		} else if (value instanceof Integer) {
			os.write(((Integer) value).intValue(), 0);
			type = TYPE_INT;
		} else if (value instanceof Long) {
			os.write(((Long) value).longValue(), 0);
			type = TYPE_LONG;
		} else if (value instanceof Byte) {
			os.write(((Byte) value).byteValue(), 0);
			type = TYPE_BYTE;
		} else if (value instanceof Boolean) {
			os.write(((Boolean) value).booleanValue(), 0);
			type = TYPE_BOOLEAN;
		} else if (value instanceof byte[]) {
			os.write((byte[]) value, 0);
			type = TYPE_BYTES;
		} else {
			throw new IllegalArgumentException("put value type not supported: " + value.getClass().getName());
		}
		Entry entry = new Entry();
		entry.name = name;
		entry.type = type;
		entry.data = os.toByteArray();
		mValues.put(name, entry);
		mDecoded.put(name, value);
	}

	/**
	 * The value put or decoded under name, or null when there is none. A JceStruct value is made
	 * through this class's loader; one that cannot be made throws IllegalStateException.
	 */
	public Object get(String name) {
		return get(name, true, null);
	}

	/**
	 * As get(name), with the struct class loaded through loader when one is given. With useCache
	 * false the value is decoded afresh from its bytes.
	 */
	public Object get(String name, boolean useCache, ClassLoader loader) {
		if (useCache && mDecoded.containsKey(name)) {
			return mDecoded.get(name);
		}
		Entry entry = mValues.get(name);
		if (entry == null) {
			return null;
		}
		Object value = decodeValue(entry, loader);
		mDecoded.put(name, value);
		return value;
	}

	private Object decodeValue(Entry entry, ClassLoader loader) {
		JceInputStream is = new JceInputStream(entry.data);
		is.setServerEncoding(mEncodeName);
		String type = entry.type;
		if (TYPE_STRING.equals(type)) {
			return is.readString(0, true);
		} else if (TYPE_INT.equals(type)) {
			return Integer.valueOf(is.read(0, 0, true));
		} else if (TYPE_LONG.equals(type)) {
			return Long.valueOf(is.read(0L, 0, true));
		} else if (TYPE_BYTE.equals(type)) {
			return Byte.valueOf(is.read((byte) 0, 0, true));
		} else if (TYPE_BOOLEAN.equals(type)) {
			return Boolean.valueOf(is.read(false, 0, true));
		} else if (TYPE_BYTES.equals(type)) {
			return is.read(new byte[] { 0 }, 0, true);
		}
		JceStruct struct;
		try {
			Class<?> clazz = Class.forName(type, true, loader != null ? loader : UniPacket.class.getClassLoader());
			struct = (JceStruct) clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("can not make value of type " + type, e);
		}
		struct.readFrom(is);
		return struct;
	}

	public byte[] encode() {
		JceOutputStream os = newOutputStream();
		os.write(mVersion, 1);
		os.write(mRequestId, 2);
		os.write(mServantName, 3);
		os.write(mFuncName, 4);
		os.write(new ArrayList<Entry>(mValues.values()), 5);
		byte[] body = os.toByteArray();
		mPacketSize = body.length + 4;
		ByteBuffer buf = ByteBuffer.allocate(mPacketSize);
		buf.putInt(mPacketSize).put(body);
		return buf.array();
	}

	/**
	 * Reads a packet that encode() wrote. A buffer shorter than the length it starts with throws
	 * IllegalArgumentException.
	 */
	@SuppressWarnings("unchecked")
	public void decode(byte[] buffer) {
		if (buffer == null || buffer.length < 4) {
			throw new IllegalArgumentException("decode buffer too short");
		}
		int size = ByteBuffer.wrap(buffer, 0, 4).getInt();
		if (size < 4 || size > buffer.length) {
			throw new IllegalArgumentException("decode bad packet size " + size + " of " + buffer.length);
		}
		JceInputStream is = new JceInputStream(Arrays.copyOfRange(buffer, 4, size));
		is.setServerEncoding(mEncodeName);
		mVersion = is.read(mVersion, 1, true);
		mRequestId = is.read(mRequestId, 2, true);
		mServantName = is.readString(3, true);
		mFuncName = is.readString(4, true);
		if (null == cache_entries) {
			cache_entries = new ArrayList<Entry>();
			cache_entries.add(new Entry());
		}
		ArrayList<Entry> entries = (ArrayList<Entry>) is.read(cache_entries, 5, true);
		mValues.clear();
		mDecoded.clear();
		if (entries != null) {
			for (Entry entry : entries) {
				mValues.put(entry.name, entry);
			}
		}
		mPacketSize = size;
	}

	private JceOutputStream newOutputStream() {
		JceOutputStream os = new JceOutputStream();
		os.setServerEncoding(mEncodeName);
		return os;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("UniPacket{servant=").append(mServantName)
				.append(", func=").append(mFuncName).append(", requestId=").append(mRequestId)
				.append(", size=").append(mPacketSize).append(", values=");
		for (Map.Entry<String, Entry> e : mValues.entrySet()) {
			sb.append(e.getKey()).append(':').append(e.getValue().type).append(' ');
		}
		return sb.append('}').toString();
	}
}
