/*
 * Stand-in for the host browser's common library: the CPU code that picks the decoder plug-in's
 * libraries, read from this machine (os.arch, else Build.SUPPORTED_ABIS, and /proc/cpuinfo).
 * Codes: 17 ARM with NEON (every 64-bit ARM), 9 ARMv7 with VFP only, -2 ARMv6 with VFP, 33 other
 * ARMv6, 6 x86 (SSE3), 0 unknown.
 */
package com.tencent.common.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CpuInfoUtils {

	private static int sCpuType = Integer.MIN_VALUE;

	public static synchronized int getCPUType() {
		if (sCpuType == Integer.MIN_VALUE) {
			String arch = System.getProperty("os.arch", "");
			int type = typeOfArch(arch);
			if (type == 0 && Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
				type = typeOfArch(Build.SUPPORTED_ABIS[0]);
			}
			sCpuType = type;
		}
		return sCpuType;
	}

	/** The decoder plug-in has libraries for NEON, ARMv7 VFP, ARMv6 VFP and x86. */
	public static boolean isSupportedCPU() {
		int type = getCPUType();
		return type == 17 || type == 9 || type == -2 || type == 6;
	}

	private static int typeOfArch(String arch) {
		String a = arch == null ? "" : arch.toLowerCase();
		if (a.startsWith("aarch64") || a.startsWith("arm64")) {
			return 17;
		}
		if (a.startsWith("x86") || a.equals("amd64") || a.matches("i[3-6]86")) {
			return 6;
		}
		if (a.startsWith("armv7") || a.equals("armeabi-v7a") || a.equals("arm")) {
			String features = cpuFeatures();
			return features.contains("neon") || features.contains("asimd") ? 17 : 9;
		}
		if (a.startsWith("armv6") || a.equals("armeabi")) {
			return cpuFeatures().contains("vfp") ? -2 : 33;
		}
		return 0;
	}

	private static String cpuFeatures() {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.toLowerCase().startsWith("features")) {
					sb.append(line.toLowerCase()).append(' ');
				}
			}
		} catch (IOException e) {
		} finally {
			FileUtils.closeQuietly(reader);
		}
		return sb.toString();
	}
}
