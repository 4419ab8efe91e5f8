package com.tencent.mtt.video.export.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

/**
 * Writes values under tags. Each field starts with a head: the tag in the high four bits and the
 * type in the low four (tag 15 and above: high bits 15 and the tag in the next byte). Numbers take
 * the fewest bytes that hold them (none for 0); strings and byte arrays carry a four-byte length;
 * a list carries its count under tag 0 and then its elements under tag 0; a map its count and then
 * each key under tag 0 and value under tag 1; a struct is framed by STRUCT_BEGIN and STRUCT_END.
 * A null object is not written, so a reader finds its tag absent. JceInputStream reads it back.
 */
public class JceOutputStream {
	static final int TYPE_INT1 = 0;
	static final int TYPE_INT2 = 1;
	static final int TYPE_INT4 = 2;
	static final int TYPE_INT8 = 3;
	static final int TYPE_ZERO = 4;
	static final int TYPE_STRING = 5;
	static final int TYPE_BYTES = 6;
	static final int TYPE_LIST = 7;
	static final int TYPE_MAP = 8;
	static final int TYPE_STRUCT_BEGIN = 9;
	static final int TYPE_STRUCT_END = 10;

	private ByteBuffer mBuffer;
	private String mServerEncoding = "UTF-8";

	public JceOutputStream() {
		this(128);
	}

	public JceOutputStream(int capacity) {
		mBuffer = ByteBuffer.allocate(capacity);
	}

	public void setServerEncoding(String encoding) {
		mServerEncoding = encoding;
	}

	public byte[] toByteArray() {
		byte[] bytes = new byte[mBuffer.position()];
		System.arraycopy(mBuffer.array(), 0, bytes, 0, bytes.length);
		return bytes;
	}

	private void reserve(int len) {
		if (mBuffer.remaining() < len) {
			ByteBuffer bigger = ByteBuffer.allocate((mBuffer.capacity() + len) * 2);
			bigger.put(mBuffer.array(), 0, mBuffer.position());
			mBuffer = bigger;
		}
	}

	void writeHead(int type, int tag) {
		if (tag < 0 || tag > 255) {
			throw new IllegalArgumentException("tag out of range: " + tag);
		}
		reserve(2);
		if (tag < 15) {
			mBuffer.put((byte) ((tag << 4) | type));
		} else {
			mBuffer.put((byte) (0xF0 | type));
			mBuffer.put((byte) tag);
		}
	}

	public void write(boolean b, int tag) {
		write(b ? 1L : 0L, tag);
	}

	public void write(byte b, int tag) {
		write((long) b, tag);
	}

	public void write(int n, int tag) {
		write((long) n, tag);
	}

	public void write(long n, int tag) {
		if (n == 0) {
			writeHead(TYPE_ZERO, tag);
		} else if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
			writeHead(TYPE_INT1, tag);
			reserve(1);
			mBuffer.put((byte) n);
		} else if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
			writeHead(TYPE_INT2, tag);
			reserve(2);
			mBuffer.putShort((short) n);
		} else if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
			writeHead(TYPE_INT4, tag);
			reserve(4);
			mBuffer.putInt((int) n);
		} else {
			writeHead(TYPE_INT8, tag);
			reserve(8);
			mBuffer.putLong(n);
		}
	}

	public void write(String s, int tag) {
		if (s == null) {
			return;
		}
		writeBytes(TYPE_STRING, s.getBytes(Charset.forName(mServerEncoding)), tag);
	}

	public void write(byte[] bytes, int tag) {
		if (bytes == null) {
			return;
		}
		writeBytes(TYPE_BYTES, bytes, tag);
	}

	private void writeBytes(int type, byte[] bytes, int tag) {
		writeHead(type, tag);
		reserve(4 + bytes.length);
		mBuffer.putInt(bytes.length);
		mBuffer.put(bytes);
	}

	public void write(JceStruct o, int tag) {
		if (o == null) {
			return;
		}
		writeHead(TYPE_STRUCT_BEGIN, tag);
		o.writeTo(this);
		writeHead(TYPE_STRUCT_END, 0);
	}

	public void write(Collection<?> list, int tag) {
		if (list == null) {
			return;
		}
		writeHead(TYPE_LIST, tag);
		write(list.size(), 0);
		for (Object item : list) {
			writeElement(item, 0);
		}
	}

	public void write(Map<?, ?> map, int tag) {
		if (map == null) {
			return;
		}
		writeHead(TYPE_MAP, tag);
		write(map.size(), 0);
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			writeElement(entry.getKey(), 0);
			writeElement(entry.getValue(), 1);
		}
	}

	/** writes any value the codec knows: a boxed number or boolean, String, byte[], struct, list, map */
	public void write(Object o, int tag) {
		if (o == null) {
			return;
		}
		if (o instanceof Boolean) {
			write(((Boolean) o).booleanValue(), tag);
		} else if (o instanceof Byte || o instanceof Short || o instanceof Integer || o instanceof Long) {
			write(((Number) o).longValue(), tag);
		} else if (o instanceof String) {
			write((String) o, tag);
		} else if (o instanceof byte[]) {
			write((byte[]) o, tag);
		} else if (o instanceof JceStruct) {
			write((JceStruct) o, tag);
		} else if (o instanceof Collection) {
			write((Collection<?>) o, tag);
		} else if (o instanceof Map) {
			write((Map<?, ?>) o, tag);
		} else {
			throw new IllegalArgumentException("cannot write type " + o.getClass().getName());
		}
	}

	/** an element of a list or map must be there for the reader, so null is refused */
	private void writeElement(Object o, int tag) {
		if (o == null) {
			throw new IllegalArgumentException("null element in list or map");
		}
		write(o, tag);
	}
}
