/*
 * Stand-in for the decoder plug-in's subtitle parser (the JNI side of SubtitleController): it
 * reads plain .srt files beside the video, those whose names begin with the video's name (sorted,
 * numbered from 1), and answers each lookup with the cue showing at, or next after, the time.
 */
package com.tencent.mtt.video.shadows;

import com.tencent.mtt.video.internal.player.ui.SubtitleController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(value = SubtitleController.class, isInAndroidSdk = false)
public class ShadowSubtitleController {
	private static final Pattern CUE = Pattern.compile(
			"(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)[^\\n]*\\n(.*?)(?:\\n\\s*\\n|$)",
			Pattern.DOTALL);

	private final List<File> mFiles = new ArrayList<File>();
	private final List<int[]> mTimes = new ArrayList<int[]>();
	private final List<String> mTexts = new ArrayList<String>();

	/** The number of subtitle files found; the first is loaded. */
	@Implementation
	protected int setSubDataSource(String path) throws IOException {
		File video = new File(path.startsWith("file://") ? path.substring(7) : path);
		String name = video.getName().replaceAll("\\.[^.]*$", "");
		File[] files = video.getParentFile().listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (file.getName().startsWith(name) && file.getName().toLowerCase().endsWith(".srt")) {
				mFiles.add(file);
			}
		}
		return mFiles.isEmpty() || switchSubSource(1) == 0 ? mFiles.size() : -1;
	}

	/** The cue showing at timeStamp, or the next one: its UTF-8 text in bytes, start and end in out. */
	@Implementation
	protected int getSubtitleByTime(byte[] bytes, int maxLen, int timeStamp, boolean nextSub, int[] out) throws IOException {
		for (int i = 0; i < mTimes.size(); i++) {
			if (mTimes.get(i)[1] > timeStamp) {
				byte[] text = mTexts.get(i).getBytes("UTF-8");
				int len = Math.min(text.length, maxLen);
				System.arraycopy(text, 0, bytes, 0, len);
				out[0] = mTimes.get(i)[0];
				out[1] = mTimes.get(i)[1];
				out[2] = 1;
				return len;
			}
		}
		return 0;
	}

	/** Loads subtitle file idx (from 1); -1 when there is none or it holds no cue. */
	@Implementation
	protected int switchSubSource(int idx) throws IOException {
		if (idx < 1 || idx > mFiles.size()) {
			return -1;
		}
		mTimes.clear();
		mTexts.clear();
		String srt = new String(Files.readAllBytes(mFiles.get(idx - 1).toPath()), "UTF-8").replace("\r", "");
		Matcher m = CUE.matcher(srt);
		while (m.find()) {
			mTimes.add(new int[] { time(m, 1), time(m, 5) });
			mTexts.add(m.group(9).trim());
		}
		return mTimes.isEmpty() ? -1 : 0;
	}

	@Implementation
	protected void interruptScan() {
	}

	@Implementation
	protected void releaseSubSource() {
		mTimes.clear();
		mTexts.clear();
	}

	private static int time(Matcher m, int group) {
		return ((Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60
				+ Integer.parseInt(m.group(group + 2))) * 1000 + Integer.parseInt(m.group(group + 3));
	}
}
