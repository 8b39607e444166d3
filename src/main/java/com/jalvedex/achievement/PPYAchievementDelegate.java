package com.jalvedex.achievement;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface PPYAchievementDelegate {
	void onListSuccess(ArrayList<PPYAchievement> achievements);

	void onListFailed();

	void onLoadSuccess(PPYAchievement achievement);

	void onDownloadIconSuccess(Bitmap icon);

	void onUnlockSuccess(boolean unlocked);
}
