package com.jalvedex.core;

import java.util.Vector;

/**
 * Handles the server commands it is registered for with ConnectionManager.registerCmds.
 */
public interface CmdHandler {
	void handleServerResponse(Vector<Object> response);
}
