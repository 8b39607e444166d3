package com.jalvedex.core;

import com.jalvedex.Papaya;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

/**
 * The POTP frame format, and the record store: frames kept in app storage under a name. A value is a tag
 * byte and its data, numbers big-endian: 'N' null; 'I' int; 'L' long; 'S' string (length, UTF-8);
 * 'B' bytes (length, bytes); 'V' list (count, values), read back as a Vector.
 */
public final class Serializer {

	public static byte[] dumps(Object value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			write(new DataOutputStream(bytes), value);
			return bytes.toByteArray();
		} catch (IOException e) {
			// Writing to a byte array raises no IOException, so this only converts a checked
			// exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	private static void write(DataOutputStream out, Object value) throws IOException {
		if (value == null) {
			out.writeByte('N');
		} else if (value instanceof Integer) {
			out.writeByte('I');
			out.writeInt((Integer) value);
		} else if (value instanceof Long) {
			out.writeByte('L');
			out.writeLong((Long) value);
		} else if (value instanceof String) {
			// The length is the UTF-8 byte count, not the character count: "é" is 1 char but 2
			// bytes.
			byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
			out.writeByte('S');
			out.writeInt(text.length);
			out.write(text);
		} else if (value instanceof byte[]) {
			out.writeByte('B');
			out.writeInt(((byte[]) value).length);
			out.write((byte[]) value);
		} else if (value instanceof List) {
			out.writeByte('V');
			// Any List can be written, but it always reads back as a Vector.
			out.writeInt(((List) value).size());
			for (Object item : (List) value)
				write(out, item);
		} else {
			// Other types, including Boolean and Number kinds such as Short, are refused.
			throw new IllegalArgumentException("can't serialize " + value.getClass());
		}
	}

	/**
	 * Returns null for data that is not a frame.
	 */
	public static Object loads(byte[] data) {
		try {
			// Any bytes after the first value are ignored.
			return read(new DataInputStream(new ByteArrayInputStream(data)));
		} catch (Exception e) {
			// Any failure, such as a truncated frame or an unknown tag, gives null, the same
			// result as a serialized null.
			Logger.w("bad frame: %s", e);
			return null;
		}
	}

	private static Object read(DataInputStream in) throws IOException {
		// Tags are single ASCII bytes, so the signed readByte matches the char constants.
		int tag = in.readByte();
		switch (tag) {
		case 'N':
			return null;
		case 'I':
			return in.readInt();
		case 'L':
			return in.readLong();
		case 'S':
		case 'B':
			// The length is taken as read; a negative length throws, and loads then returns null.
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			return tag == 'S' ? new String(data, StandardCharsets.UTF_8) : data;
		case 'V':
			int count = in.readInt();
			Vector<Object> list = new Vector<Object>(count);
			for (int i = 0; i < count; i++)
				list.add(read(in));
			return list;
		default:
			throw new IOException("unknown tag " + tag);
		}
	}

	private static File record(String name) {
		// Records live in app-private files with the prefix "rms_"; the name "save" is the file
		// rms_save.
		return Papaya.getApplicationContext().getFileStreamPath("rms_" + name);
	}

	public static boolean exist(String name) {
		return record(name).exists();
	}

	public static byte[] read(String name) {
		return CryptoUtil.dataFromFile(record(name));
	}

	public static boolean del(String name) {
		return record(name).delete();
	}
}
