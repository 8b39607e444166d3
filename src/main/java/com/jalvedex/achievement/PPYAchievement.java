package com.jalvedex.achievement;

public final class PPYAchievement {
	private final int id;
	private final String title;
	private final String description;
	private final boolean secret;
	private final boolean unlocked;

	public PPYAchievement(int id, String title, String description, boolean secret, boolean unlocked) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.secret = secret;
		this.unlocked = unlocked;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public boolean isSecret() {
		return secret;
	}

	public boolean isUnlocked() {
		return unlocked;
	}
}
