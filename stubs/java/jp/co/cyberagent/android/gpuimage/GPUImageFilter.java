// Stand-in for GPUImage 1.x's GPUImageFilter (jp.co.cyberagent.android.gpuimage; the served 2.x
// moved it to another package). There is no OpenGL here, so a filter is a plain marker that
// GPUImageView accepts.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
