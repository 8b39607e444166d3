package com.jalvedex.web;

import com.jalvedex.core.UserSession;
import com.jalvedex.social.PPYUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONArray;

/**
 * Lists friends as one flat array of pairs, for example [id1, nick1, id2, nick2].
 */
final class WebScriptBase$73 implements Callable {

	WebScriptBase$73() {
	}

	@Override
	public final Object call() throws Exception {
		JSONArray jsonarray = new JSONArray();
		ArrayList arraylist = UserSession.getInstance().listFriends();
		// The order comes from the comparator WebScriptBase$73$1.
		Collections.sort(arraylist, new WebScriptBase$73$1());
		for (int i = 0; i < arraylist.size(); i++) {
			PPYUser ppyuser = (PPYUser) arraylist.get(i);
			jsonarray.put(ppyuser.getUserID());
			jsonarray.put(ppyuser.getNickname());
		}

		if (jsonarray.length() == 0)
			return "[]";
		else
			return jsonarray.toString();
	}
}
