/*
 * Keeps badge label strings keyed by name. Server command 322 fills them, and callers read them
 * with a fallback value.
 */
package com.jalvedex.core;

import com.jalvedex.Papaya;

import java.util.HashMap;
import java.util.Vector;

public final class TabBadgeLabels extends DataObservable implements
		CmdHandler, HandlerThreadDelegate {
	private HashMap<String, String> labels;

	public TabBadgeLabels() {
		this.labels = new HashMap<String, String>();
		Papaya.messageSender.registerCmds(this, 322);
	}

	public final String getLabel(String label, String defaultValue) {
		String value = this.labels.get(label);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Command 322 carries key/value string pairs after the command id, for example [322, "a", "1",
	 * "b", "2"]. Each pair overwrites any earlier value, and observers are notified once after all
	 * pairs are stored.
	 */
	public final void handleServerResponse(Vector<Object> response) {
		int cmd = StringUtils.sgetInt(response, 0);
		if (cmd == 322) {
			for (int i = 1; i < response.size(); i += 2) {
				this.labels.put((String) response.get(i),
						(String) response.get(i + 1));
			}
			fireDataStateChanged();
		} else {
			Logger.e("unknown cmd for TabBadgeValues: " + cmd);
		}
	}

	/**
	 * Unlike a server update, setLabel does not notify observers.
	 */
	public final void setLabel(String label, String msg) {
		this.labels.put(label, msg);
	}
}
