package com.jalvedex.core;

import com.jalvedex.Papaya;
import com.jalvedex.social.PPYUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

/**
 * The user's side of the POTP link: logs in on it with the session, and holds the friend lists
 * the server sends (payload 1: [1, [[uid, nickname, isplayer], ...]]).
 */
public final class SdkHolder extends DataObservable {
	/**
	 * POTP login: [1, uid, sessionKey]; the server answers [36, appName], or refuses and drops the
	 * link.
	 */
	static final int CMD_LOGIN = 1;
	/**
	 * POTP: [60, type, name, secret] adds an IM account to the user.
	 */
	static final int CMD_ADD_IM = 60;

	public static final UserTracker userTracker = new UserTracker();
	private final FriendList friends = new FriendList();
	private final FriendList appFriends = new FriendList();
	private final FriendList nonappFriends = new FriendList();
	private boolean loggedIn;

	public final void initialize() {
	}

	public final void loadCoreData() {
	}

	public final void login() {
		UserSession session = UserSession.getInstance();
		if (session.isConnected()) {
			// Sent only with a live session. Otherwise nothing is sent and loggedIn keeps its
			// value.
			Papaya.send(CMD_LOGIN, session.getUID(), session.getSessionKey());
			// Set when the login is sent, before the server accepts it. A refusal drops the link,
			// which isLoggedIn notices.
			loggedIn = true;
		}
	}

	public final boolean isLoggedIn() {
		// The link must also be up, because the server drops it when it refuses a login.
		return loggedIn && Papaya.messageSender != null && Papaya.messageSender.isConnected();
	}

	public final void logout() {
		// The friend lists are cleared too, so a later user never sees the previous user's lists.
		loggedIn = false;
		clearFriends();
	}

	private void clearFriends() {
		friends.clear();
		appFriends.clear();
		nonappFriends.clear();
	}

	public final void quit() {
		logout();
	}

	public final void addIMAccount(int type, String name, String secret) {
		Papaya.send(CMD_ADD_IM, type, name, secret);
	}

	public final int getUserID() {
		return userTracker.userID;
	}

	public final FriendList getFriends() {
		return friends;
	}

	public final FriendList getAppFriends() {
		return appFriends;
	}

	public final FriendList getNonappFriends() {
		return nonappFriends;
	}

	public final void reupdateFriendList(JSONArray payload) {
		JSONArray list = payload.optJSONArray(1);
		// The lists are replaced, not merged; a missing list leaves all three empty.
		clearFriends();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONArray item = list.optJSONArray(i);
			// A missing nickname becomes "". Each user goes into friends and into exactly one of
			// appFriends or nonappFriends.
			PPYUser user = new PPYUser(item.optInt(0), item.optString(1));
			friends.put(user);
			(item.optInt(2) == 1 ? appFriends : nonappFriends).put(user);
		}
		// Observers are told even when the new list is empty.
		fireDataStateChanged();
	}

	/**
	 * Follows the signed-in user's id.
	 */
	public static final class UserTracker {
		private int userID;

		public final void setUserID(int userID) {
			this.userID = userID;
		}
	}

	public static final class FriendList {
		/**
		 * Keyed by user id, so a repeated uid replaces the earlier entry but keeps its first
		 * position.
		 */
		private final LinkedHashMap<Integer, PPYUser> users = new LinkedHashMap<Integer, PPYUser>();

		synchronized void put(PPYUser user) {
			users.put(user.getUserID(), user);
		}

		synchronized void clear() {
			users.clear();
		}

		public final synchronized boolean isFriend(int uid) {
			return users.containsKey(uid);
		}

		public final synchronized ArrayList<PPYUser> listUsers() {
			// Returns a copy, so callers can iterate while the list is being rebuilt.
			return new ArrayList<PPYUser>(users.values());
		}
	}
}
