// Stand-in for the MagicWindow (zxinsight) deep-link annotation MLinkDefaultRouter: marks the
// activity that opens for an mLink with no matching key.
package com.zxinsight.mlink.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MLinkDefaultRouter {
}
