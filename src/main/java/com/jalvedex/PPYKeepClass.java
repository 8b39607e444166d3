package com.jalvedex;

/**
 * Marks classes whose names must stay as they are, because they are looked up by name.
 */
public interface PPYKeepClass {
}
