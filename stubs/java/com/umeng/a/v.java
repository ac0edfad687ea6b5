// Stand-in for the Umeng SDK's obfuscated file helper com.umeng.a.v: only its callback interface
// b_2, which the app implements to check, accept and reset cached files.
package com.umeng.a;

import java.io.File;

public class v {

    public interface b_2 {
        void a(File file);

        boolean b(File file);

        void c(File file);
    }
}
