// Stand-in for the Umeng social SDK's single sign-on handler under its obfuscated name
// com.umeng.socialize.c.b_2: a(requestCode, resultCode, data) takes the activity result.
package com.umeng.socialize.c;

import android.content.Intent;

public abstract class b_2 {

    public abstract void a(int requestCode, int resultCode, Intent data);
}
