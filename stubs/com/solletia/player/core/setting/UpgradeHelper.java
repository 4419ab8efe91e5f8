/*
 * Stand-in for the QVOD player library (com.solletia, outside this tree): asks the maker's upgrade
 * server for a newer full version of the QVOD plug-in. That server is not rebuilt: there is never
 * an upgrade (null).
 */
package com.solletia.player.core.setting;

import com.solletia.plugin.core.api.mapping.result.UpdateInfo;

public class UpgradeHelper {
	public static UpdateInfo getUpgradeFullVerInfo() {
		return null;
	}
}
