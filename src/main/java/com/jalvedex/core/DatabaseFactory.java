package com.jalvedex.core;

public final class DatabaseFactory {
	private static final DatabaseFactory instance = new DatabaseFactory();

	public static DatabaseFactory getInstance() {
		return instance;
	}

	public final SettingDatabase settingDB() {
		return new SettingDatabase("com.jalvedex.social.setting");
	}
}
