package com.jalvedex.core;

import com.jalvedex.web.WebViewController;

import java.util.ArrayList;

/**
 * Web pages that wait for the page database to finish updating; startAllControllers loads them.
 */
public final class ControllerManager {
	private static final ControllerManager instance = new ControllerManager();
	private final ArrayList<WebViewController> waiting = new ArrayList<WebViewController>();

	public static ControllerManager getInstance() {
		return instance;
	}

	public final synchronized void addController(WebViewController controller) {
		waiting.add(controller);
	}

	public final void startAllControllers() {
		ArrayList<WebViewController> controllers;
		synchronized (this) {
			controllers = new ArrayList<WebViewController>(waiting);
			waiting.clear();
		}
		for (WebViewController controller : controllers)
			controller.loadPage();
	}

	public final synchronized void clear() {
		waiting.clear();
	}
}
