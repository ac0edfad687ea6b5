// Stand-in for the Mob SDK's MobUIShell, the activity that hosts ShareSDK's own screens.
package com.mob.tools;

import android.app.Activity;

public class MobUIShell extends Activity {
}
