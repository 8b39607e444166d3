package com.jalvedex.core;

/**
 * Marks a listener or handler that is called on the handler (main) thread.
 */
public interface HandlerThreadDelegate {
}
