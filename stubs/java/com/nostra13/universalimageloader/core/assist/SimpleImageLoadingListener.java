// Stand-in for the core.assist package layout of the modified Universal Image Loader the app was built
// with: the served UIL 1.9.5 keeps its listeners in core.listener; this name hands on to that one.
package com.nostra13.universalimageloader.core.assist;

public class SimpleImageLoadingListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
        implements ImageLoadingListener {
}
