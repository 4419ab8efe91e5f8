package com.tencent.mtt.video;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.mtt.video.example.VideoPlayerExample;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.List;

/** Test data made at run time, the plug-in folder the build makes, a local video site. */
public class PluginMedia {

	/** Points the plug-in session at the folder of stand-in libraries the build made beside test-classes. */
	public static File usePluginFolder() throws Exception {
		File testClasses = new File(PluginMedia.class.getClassLoader().getResource("robolectric.properties").toURI()).getParentFile();
		File folder = new File(testClasses.getParentFile(), "video-plugin");
		QBZipPluginSessionManager.setPluginDir(folder.getPath());
		return folder;
	}

	/** Runs the main looper until events holds the event, 10 s at most. */
	public static void until(List<String> events, String event) {
		for (int i = 0; i < 100 && !events.contains(event); i++) {
			VideoPlayerExample.runLooper(100);
		}
	}

	/** An MP4 of the given length and picture size: ftyp, free, moov (mvhd, trak/tkhd), then mdat of dataSize bytes. */
	public static File mp4(File file, int durationMs, int width, int height, int dataSize) throws IOException {
		ByteArrayOutputStream moov = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(moov);
		out.writeInt(108);
		out.writeBytes("mvhd");
		out.write(new byte[12]);
		out.writeInt(1000);
		out.writeInt(durationMs);
		out.write(new byte[80]);
		out.writeInt(100);
		out.writeBytes("trak");
		out.writeInt(92);
		out.writeBytes("tkhd");
		out.write(new byte[76]);
		out.writeInt(width << 16);
		out.writeInt(height << 16);
		DataOutputStream f = new DataOutputStream(new FileOutputStream(file));
		f.writeInt(16);
		f.writeBytes("ftypisom");
		f.writeInt(0x200);
		f.writeInt(16);
		f.writeBytes("free");
		f.write(new byte[8]);
		f.writeInt(moov.size() + 8);
		f.writeBytes("moov");
		f.write(moov.toByteArray());
		f.writeInt(dataSize + 8);
		f.writeBytes("mdat");
		f.write(new byte[dataSize]);
		f.close();
		return file;
	}

	public static File text(File file, String text) throws IOException {
		OutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/** A video site on 127.0.0.1 serving the files of dir, with Range support; answers its base URL. */
	public static String serve(final File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				File file = new File(dir, ex.getRequestURI().getPath());
				RandomAccessFile in = new RandomAccessFile(file, "r");
				long total = in.length(), from = 0, to = total - 1;
				String range = ex.getRequestHeaders().getFirst("Range");
				if (range != null && range.startsWith("bytes=")) {
					String[] r = range.substring(6).split("-", -1);
					from = Long.parseLong(r[0]);
					to = r[1].length() > 0 ? Math.min(Long.parseLong(r[1]), to) : to;
					ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + total);
				}
				ex.getResponseHeaders().add("Content-Type", "video/mp4");
				ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
				byte[] data = new byte[(int) (to - from + 1)];
				in.seek(from);
				in.readFully(data);
				in.close();
				OutputStream out = ex.getResponseBody();
				try {
					out.write(data);
				} catch (IOException e) {
					// the client stopped reading
				}
				ex.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
