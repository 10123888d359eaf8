// Stand-in for 360 game SDK, which can't be had here (see README.md).
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

/**
 * Stand-in for the 360 game SDK's screen host; the stand-in answers without showing a screen.
 */
public class ContainerActivity extends Activity {
}
