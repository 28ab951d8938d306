/*
 * An SDK that the game's activity loads and forwards its lifecycle to.
 */
package com.obsatix.sdk;

import android.app.Activity;
import android.content.Intent;

public interface ISdkLoader {
	void initSdk(Activity activity);

	void onDestroy();

	void onReStart();

	void onStart();

	void onStop();

	void onResume();

	void onPause();

	void onBackPressed();

	void onUserAgreement(Activity appActivity);

	void onNewIntent(Intent intent);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
