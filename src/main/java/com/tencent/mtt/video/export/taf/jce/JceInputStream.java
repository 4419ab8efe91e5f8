package com.tencent.mtt.video.export.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads back what JceOutputStream wrote (the format is described there). Fields are looked up
 * by tag in ascending order: fields of smaller tags are skipped, and a larger tag or the end of
 * the struct means the asked tag is absent. An absent field gives the default passed in (null for
 * objects), unless it is required, which throws. Lists, maps and structs are read by prototype:
 * a struct of the class to make, a list holding one element as the element's prototype, a map
 * holding one entry as the key's and value's prototypes.
 */
public class JceInputStream {
	private ByteBuffer mBuffer;
	private String mServerEncoding = "UTF-8";

	private int mHeadType;
	private int mHeadTag;

	public JceInputStream(byte[] bs) {
		mBuffer = ByteBuffer.wrap(bs);
	}

	public void setServerEncoding(String encoding) {
		mServerEncoding = encoding;
	}

	/** reads the head at the current position into mHeadType/mHeadTag and returns its size */
	private int peekHead() {
		int pos = mBuffer.position();
		int b = mBuffer.get(pos) & 0xFF;
		mHeadType = b & 0x0F;
		mHeadTag = b >> 4;
		if (mHeadTag == 15) {
			mHeadTag = mBuffer.get(pos + 1) & 0xFF;
			return 2;
		}
		return 1;
	}

	/**
	 * Moves to the field of the tag and consumes its head. Returns false, consuming nothing more,
	 * when a larger tag, the end of the struct or the end of the data comes first.
	 */
	private boolean skipToTag(int tag) {
		while (mBuffer.hasRemaining()) {
			int headLen = peekHead();
			if (mHeadType == JceOutputStream.TYPE_STRUCT_END || mHeadTag > tag) {
				return false;
			}
			mBuffer.position(mBuffer.position() + headLen);
			if (mHeadTag == tag) {
				return true;
			}
			skipField(mHeadType);
		}
		return false;
	}

	private boolean findField(int tag, boolean isRequire) {
		if (skipToTag(tag)) {
			return true;
		}
		if (isRequire) {
			throw new IllegalArgumentException("require field not exist, tag: " + tag);
		}
		return false;
	}

	private void skipField(int type) {
		switch (type) {
		case JceOutputStream.TYPE_ZERO:
			break;
		case JceOutputStream.TYPE_INT1:
		case JceOutputStream.TYPE_INT2:
		case JceOutputStream.TYPE_INT4:
		case JceOutputStream.TYPE_INT8:
			readNumber(type);
			break;
		case JceOutputStream.TYPE_STRING:
		case JceOutputStream.TYPE_BYTES:
			int len = mBuffer.getInt();
			mBuffer.position(mBuffer.position() + len);
			break;
		case JceOutputStream.TYPE_LIST:
			int count = read(0, 0, true);
			for (int i = 0; i < count; i++) {
				skipElement();
			}
			break;
		case JceOutputStream.TYPE_MAP:
			int size = read(0, 0, true);
			for (int i = 0; i < size * 2; i++) {
				skipElement();
			}
			break;
		case JceOutputStream.TYPE_STRUCT_BEGIN:
			skipToStructEnd();
			break;
		default:
			throw new IllegalArgumentException("unknown type: " + type);
		}
	}

	private void skipElement() {
		mBuffer.position(mBuffer.position() + peekHead());
		skipField(mHeadType);
	}

	/** skips what is left of a struct, its STRUCT_END included */
	private void skipToStructEnd() {
		while (true) {
			int headLen = peekHead();
			mBuffer.position(mBuffer.position() + headLen);
			if (mHeadType == JceOutputStream.TYPE_STRUCT_END) {
				return;
			}
			skipField(mHeadType);
		}
	}

	private long readNumber(int type) {
		switch (type) {
		case JceOutputStream.TYPE_ZERO:
			return 0;
		case JceOutputStream.TYPE_INT1:
			return mBuffer.get();
		case JceOutputStream.TYPE_INT2:
			return mBuffer.getShort();
		case JceOutputStream.TYPE_INT4:
			return mBuffer.getInt();
		case JceOutputStream.TYPE_INT8:
			return mBuffer.getLong();
		default:
			throw new IllegalArgumentException("type mismatch, number expected, got: " + type);
		}
	}

	private byte[] readBytes(int type, int expected) {
		if (type != expected) {
			throw new IllegalArgumentException("type mismatch, expected " + expected + ", got: " + type);
		}
		byte[] bytes = new byte[mBuffer.getInt()];
		mBuffer.get(bytes);
		return bytes;
	}

	public boolean read(boolean b, int tag, boolean isRequire) {
		return read(b ? 1L : 0L, tag, isRequire) != 0;
	}

	public byte read(byte b, int tag, boolean isRequire) {
		return (byte) read((long) b, tag, isRequire);
	}

	public int read(int n, int tag, boolean isRequire) {
		return (int) read((long) n, tag, isRequire);
	}

	public long read(long n, int tag, boolean isRequire) {
		if (findField(tag, isRequire)) {
			return readNumber(mHeadType);
		}
		return n;
	}

	public String readString(int tag, boolean isRequire) {
		if (findField(tag, isRequire)) {
			return new String(readBytes(mHeadType, JceOutputStream.TYPE_STRING), Charset.forName(mServerEncoding));
		}
		return null;
	}

	public byte[] read(byte[] proto, int tag, boolean isRequire) {
		if (findField(tag, isRequire)) {
			return readBytes(mHeadType, JceOutputStream.TYPE_BYTES);
		}
		return null;
	}

	public JceStruct read(JceStruct proto, int tag, boolean isRequire) {
		if (findField(tag, isRequire)) {
			return readStruct(proto);
		}
		return null;
	}

	private JceStruct readStruct(JceStruct proto) {
		if (mHeadType != JceOutputStream.TYPE_STRUCT_BEGIN) {
			throw new IllegalArgumentException("type mismatch, struct expected, got: " + mHeadType);
		}
		JceStruct struct;
		try {
			struct = proto.getClass().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot make " + proto.getClass().getName(), e);
		}
		struct.readFrom(this);
		skipToStructEnd();
		return struct;
	}

	/**
	 * Reads the field of the tag as the prototype's type: a boxed number or boolean, String,
	 * byte[], struct, list or map. Returns null when it is absent and not required.
	 */
	public <T> Object read(T proto, int tag, boolean isRequire) {
		if (findField(tag, isRequire)) {
			return readValue(proto);
		}
		return null;
	}

	/** reads the value whose head was just consumed; a null prototype takes the type on the wire */
	private Object readValue(Object proto) {
		int type = mHeadType;
		if (proto == null) {
			return readAny(type);
		} else if (proto instanceof Boolean) {
			return Boolean.valueOf(readNumber(type) != 0);
		} else if (proto instanceof Byte) {
			return Byte.valueOf((byte) readNumber(type));
		} else if (proto instanceof Short) {
			return Short.valueOf((short) readNumber(type));
		} else if (proto instanceof Integer) {
			return Integer.valueOf((int) readNumber(type));
		} else if (proto instanceof Long) {
			return Long.valueOf(readNumber(type));
		} else if (proto instanceof String) {
			return new String(readBytes(type, JceOutputStream.TYPE_STRING), Charset.forName(mServerEncoding));
		} else if (proto instanceof byte[]) {
			return readBytes(type, JceOutputStream.TYPE_BYTES);
		} else if (proto instanceof JceStruct) {
			return readStruct((JceStruct) proto);
		} else if (proto instanceof List) {
			List<?> list = (List<?>) proto;
			return readList(type, list.isEmpty() ? null : list.get(0));
		} else if (proto instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) proto;
			Object keyProto = null;
			Object valueProto = null;
			if (!map.isEmpty()) {
				Map.Entry<?, ?> entry = map.entrySet().iterator().next();
				keyProto = entry.getKey();
				valueProto = entry.getValue();
			}
			return readMap(type, keyProto, valueProto);
		}
		throw new IllegalArgumentException("cannot read type " + proto.getClass().getName());
	}

	private Object readAny(int type) {
		switch (type) {
		case JceOutputStream.TYPE_STRING:
			return new String(readBytes(type, type), Charset.forName(mServerEncoding));
		case JceOutputStream.TYPE_BYTES:
			return readBytes(type, type);
		case JceOutputStream.TYPE_LIST:
			return readList(type, null);
		case JceOutputStream.TYPE_MAP:
			return readMap(type, null, null);
		case JceOutputStream.TYPE_STRUCT_BEGIN:
			// no class to make it from
			skipToStructEnd();
			return null;
		default:
			return Long.valueOf(readNumber(type));
		}
	}

	private ArrayList<Object> readList(int type, Object elementProto) {
		if (type != JceOutputStream.TYPE_LIST) {
			throw new IllegalArgumentException("type mismatch, list expected, got: " + type);
		}
		int count = read(0, 0, true);
		ArrayList<Object> list = new ArrayList<Object>(count);
		for (int i = 0; i < count; i++) {
			findField(0, true);
			list.add(readValue(elementProto));
		}
		return list;
	}

	private HashMap<Object, Object> readMap(int type, Object keyProto, Object valueProto) {
		if (type != JceOutputStream.TYPE_MAP) {
			throw new IllegalArgumentException("type mismatch, map expected, got: " + type);
		}
		int size = read(0, 0, true);
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		for (int i = 0; i < size; i++) {
			findField(0, true);
			Object key = readValue(keyProto);
			findField(1, true);
			map.put(key, readValue(valueProto));
		}
		return map;
	}
}
