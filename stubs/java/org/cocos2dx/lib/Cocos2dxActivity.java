package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's activity: a plain Activity that shows the game's layout
 * (my_game) where the engine would draw the game.
 */
public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cocos2d-x sets up its GL surface view here. This stub only shows the my_game layout.
		setContentView(getResources().getIdentifier("my_game", "layout", getPackageName()));
	}
}
