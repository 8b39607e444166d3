package com.jalvedex.web;

import com.jalvedex.social.PPYUser;

import java.util.Comparator;

/**
 * Orders friends by nickname, ignoring case, then by id.
 */
final class WebScriptBase$73$1 implements Comparator<PPYUser> {

	@Override
	public final int compare(PPYUser a, PPYUser b) {
		int byName = String.valueOf(a.getNickname()).compareToIgnoreCase(String.valueOf(b.getNickname()));
		return byName != 0 ? byName : Integer.compare(a.getUserID(), b.getUserID());
	}
}
