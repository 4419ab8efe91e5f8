/*
 * Parses an account JSON string into a UserInfo holder. All string fields default to empty and
 * type defaults to -1, so callers can test login state and account kind without null checks. Keys
 * are read in a fixed order, and the first missing or mistyped key stops parsing while keeping
 * what was already set.
 */
package com.tencent.mtt.video.internal.player.danmu;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class H5VideoAccountPaserUtils {
	private static final String KEY_ACCOUNT_QBID = "qbid";
	private static final String KEY_ACCOUNT_UIN = "uin";
	private static final String KEY_ACCOUNT_TOKEN = "token";
	private static final String KEY_ACCOUNT_NICKNAME = "nickname";
	private static final String KEY_ACCOUNT_HEAD = "head";
	private static final String KEY_ACCOUNT_TYPE = "type";

	public static class UserInfo {
		public String qbId;
		public String uin;
		public String token;
		public String nickname;
		public String head;
		public int type;

		public UserInfo() {
			qbId = "";
			uin = "";
			token = "";
			nickname = "";
			head = "";
			type = -1;
		}

		/**
		 * Login needs all three of qbId, uin and token to be non-empty. Nickname, head and type
		 * play no part in it.
		 */
		public boolean isLogined() {
			return !TextUtils.isEmpty(qbId) && !TextUtils.isEmpty(uin) && !TextUtils.isEmpty(token);
		}

		public boolean isQQAccount() {
			return type == 1;
		}

		public boolean isWXAccount() {
			return type == 2;
		}
	}

	public static UserInfo paserUserInfo(String userInfoJason) {
		final UserInfo userInfo = new UserInfo();
		// Null or empty input skips parsing and returns the all-defaults holder.
		if (!TextUtils.isEmpty(userInfoJason)) {
			try {
				final JSONObject jsonObject = new JSONObject(userInfoJason);
				userInfo.qbId = jsonObject.getString(KEY_ACCOUNT_QBID);
				userInfo.uin = jsonObject.getString(KEY_ACCOUNT_UIN);
				userInfo.token = jsonObject.getString(KEY_ACCOUNT_TOKEN);
				userInfo.nickname = jsonObject.getString(KEY_ACCOUNT_NICKNAME);
				userInfo.head = jsonObject.getString(KEY_ACCOUNT_HEAD);
				// getString throws on a missing key. For example, JSON without "token" still has
				// qbId and uin set, but leaves token, nickname and head empty and type at -1.
				userInfo.type = jsonObject.getInt(KEY_ACCOUNT_TYPE);
				}catch (JSONException e) {
					e.printStackTrace();
				}
		}
		return userInfo;
	}
}
