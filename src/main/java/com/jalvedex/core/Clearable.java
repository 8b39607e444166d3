package com.jalvedex.core;

public interface Clearable {
	void clear();
}
