// Stand-in for the cocos2d-x engine's Java side (not part of this source): the activity the game
// extends. It renders nothing and calls no native code; it only gives Cocos2dxHelper its store.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
	}
}
