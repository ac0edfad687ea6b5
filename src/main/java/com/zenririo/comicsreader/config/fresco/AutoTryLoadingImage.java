/*
 * Loads one comic page image through Fresco into a drawee view, switches a loading overlay and a
 * load-failure overlay, reports progress to the reader listener and retries once on failure. The
 * constructor builds one image request and one decoded-image data source from the page's URL.
 * Either loadingImage overload then prefetches to disk, subscribes a bitmap subscriber that does
 * nothing with the result, and attaches a controller whose listener drives the rest. The
 * listener's onSubmit, onFailure and onFinalImageSet update the overlays and the status; onFailure
 * calls loadingImage again, and on success resetImage resizes the host view in list modes. A
 * shared counter caps load attempts at two across both overloads.
 */
package com.zenririo.comicsreader.config.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zenririo.comicsreader.bean.PagerBean;
import com.zenririo.comicsreader.manager.ComicsReaderManager;
import com.zenririo.comicsreader.reader.setting.LoadingStatus;
import com.zenririo.comicsreader.reader.setting.ReaderMode;
import com.zenririo.comicsreader.reader.setting.Setting;
import com.zenririo.comicsreader.reader.setting.Status;
import com.zenririo.comicsreader.reader.view.zoomable.ZoomableDraweeView;
import com.zenririo.comicsreader.utils.BitmapUtils;

import javax.annotation.Nullable;

public class AutoTryLoadingImage {
    /**
     * Counts load attempts across both overloads. Once it reaches 2, later loadingImage calls do
     * nothing, so a failure triggers at most one retry.
     */
    private int loadingTimes = 0;
    private Context context;
    private PagerBean pagerBean;
    private ControllerListener listener;
    private ImageRequest imageRequest;
    private ImagePipeline imagePipeline;
    private DataSource<CloseableReference<CloseableImage>> dataSource;
    private CallerThreadExecutor executor;
    private MyDataSubscribe subscribe;
    /**
     * Overlays supplied by the caller; setTextStatus and onSubmit only touch them when both are
     * non-null.
     */
    private RelativeLayout loadingView;
    private RelativeLayout loadFailView;
    /**
     * Container resized by resetImage. Only the SimpleDraweeView overload sets it, and onFailure
     * checks whether it is null to pick which overload to retry with.
     */
    private View view;
    private int screenWidth;
    private int screenHeight;
    private SimpleDraweeView simpleDrawView;
    private ZoomableDraweeView drawView;

    public AutoTryLoadingImage(Context context, PagerBean pagerBean, RelativeLayout loadingView, RelativeLayout loadFailView) {
        this.context = context;
        this.pagerBean = pagerBean;
        this.loadingView = loadingView;
        this.loadFailView = loadFailView;
        // The listener reports through the reader manager obtained for this context, fixed at
        // construction.
        listener = new MyControllerListener(ComicsReaderManager.getInstance(context));
        // The request and data source are built once here and reused by every attempt, so a retry
        // resubmits the same request.
        imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(pagerBean.imgurl)).build();
        imagePipeline = Fresco.getImagePipeline();
        dataSource = imagePipeline.fetchDecodedImage(imageRequest, context);
        executor = CallerThreadExecutor.getInstance();
        subscribe = new MyDataSubscribe();
    }

    /**
     * 用SimpleDraweeView加载图片，最多加载两次
     *
     * @param v
     * @param drawView
     * @param screenWidth
     * @param screenHeight
     */

    public void loadingImage(View v, SimpleDraweeView drawView, int screenWidth, int screenHeight) {
        // The view and screen size are stored before the attempt check, so onFailure and
        // resetImage can reuse them for the retry and the resize.
        if (v == null || drawView == null) return;
        this.view = v;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.simpleDrawView = drawView;
        if (loadingTimes < 2) {
            loadingTimes++;
            try {
                if (pagerBean != null && drawView != null) {
                    // Prefetches to the disk cache, subscribes to the decoded data source, then
                    // sets a controller on the view. setOldController reuses the view's existing
                    // controller, and tap-to-retry is off because retries come from onFailure
                    // instead.
                    imagePipeline.prefetchToDiskCache(imageRequest, context);
                    dataSource.subscribe(subscribe, executor);
                    PipelineDraweeControllerBuilder build = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
                    PipelineDraweeControllerBuilder control = build.setControllerListener(listener);
                    PipelineDraweeControllerBuilder control2 = control.setOldController(drawView.getController());
                    PipelineDraweeControllerBuilder control3 = control2.setTapToRetryEnabled(false);
                    drawView.setController(control3.build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 用ZoomableDraweeView加载图片，最多加载两次
     *
     * @param drawView
     */
    public void loadingImage(ZoomableDraweeView drawView) {
        // This path leaves view unset, so resetImage returns early and nothing is resized, and
        // onFailure retries through this overload.
        if (drawView == null) return;
        this.drawView = drawView;
        if (loadingTimes < 2) {
            loadingTimes++;
            try {
                if (pagerBean != null && drawView != null) {
                    imagePipeline.prefetchToDiskCache(imageRequest, context);
                    dataSource.subscribe(subscribe, executor);
                    PipelineDraweeControllerBuilder build = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
                    PipelineDraweeControllerBuilder control = build.setControllerListener(listener);
                    PipelineDraweeControllerBuilder control2 = control.setOldController(drawView.getController());
                    PipelineDraweeControllerBuilder control3 = control2.setTapToRetryEnabled(false);
                    drawView.setController(control3.build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resetImage(ComicsReaderManager mReaderManager, Object imageInfo) {
        if (mReaderManager == null || view == null) return;
        Setting mSetting = mReaderManager.getSetting();
        if (mSetting != null) {
            ReaderMode readerMode = mSetting.getReaderMode();
            // ViewPager mode keeps its layout; only list modes resize the host view to the decoded
            // image's proportions.
            if (readerMode != ReaderMode.MODE_VIEWPAGER) {
                if (imageInfo != null && imageInfo instanceof ImageInfo) {
                    // The width is the usable screen width for the mode; BitmapUtils derives the
                    // height from the image's own width and height scaled to that width.
                    int newW = getScreenW(readerMode);
                    ImageInfo mInfo = (ImageInfo) imageInfo;
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    int imageH = BitmapUtils.getImageH(mInfo.getWidth(), mInfo.getHeight(), newW);
                    if (params != null) {
                        params.width = newW;
                        params.height = imageH;
                    } else {
                        // A view without layout params gets new margin params sized to the
                        // computed width and height.
                        params = new ViewGroup.MarginLayoutParams(newW, imageH);
                    }
                    view.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * In portrait list mode on a landscape screen the shorter side becomes the width; for example
     * a 1920x1080 screen gives 1080 instead of 1920. Other modes keep the full screen width.
     */
    private int getScreenW(ReaderMode readerMode) {
        int newW = screenWidth;
        if (readerMode == ReaderMode.MODE_PORTRAIT_LIST
                && screenHeight < screenWidth) {
            newW = screenHeight;
        }
        return newW;
    }

    public void setLoadingStatus(ComicsReaderManager mReaderManager, Status status, PagerBean pagerBean) {
        // Reports only when the manager, its listener, the status and the page are all present,
        // passing the page's chapter id, page id and page index.
        if (mReaderManager != null && mReaderManager.getmReaderListener() != null && status != null && pagerBean != null) {
            mReaderManager.getmReaderListener().onPagerLoadingStatus(status, pagerBean.chapterId, pagerBean.pagerid, pagerBean.pagerIndex);
        }
    }

    /**
     * Success hides both overlays; failure shows the fail overlay and hides the loading one.
     * Nothing changes unless both overlays exist, and an Error thrown while changing visibility is
     * swallowed.
     */
    public void setTextStatus(boolean success) {
        if (loadFailView != null) {
            if (loadingView != null) {
                try {
                    if (success) {
                        loadFailView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                    } else {
                        loadFailView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                } catch (Error e) {

                }
            }
        }
    }


    /**
     * Bitmap subscriber with empty callbacks; subscribing it to the data source starts the decode
     * without acting on the result.
     */
    static class MyDataSubscribe extends BaseBitmapDataSubscriber {

        @Override
        protected void onNewResultImpl(@Nullable Bitmap bitmap) {

        }

        @Override
        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        }
    }

    private class MyControllerListener extends BaseControllerListener {
        private ComicsReaderManager mReaderManager;

        MyControllerListener(ComicsReaderManager mReaderManager) {
            this.mReaderManager = mReaderManager;
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            // Each submission, the retry included, hides the fail overlay and shows the loading
            // one before reporting the start-loading status.
            try {
                if (loadFailView != null && loadingView != null) {
                    if (loadFailView.getVisibility() == View.VISIBLE)
                        loadFailView.setVisibility(View.GONE);
                    if (loadingView.getVisibility() == View.GONE)
                        loadingView.setVisibility(View.VISIBLE);
                }
            } catch (Error e) {
                e.printStackTrace();
            }
            setLoadingStatus(mReaderManager, new Status(null, LoadingStatus.STATUS_START_LOADING), pagerBean);
            super.onSubmit(id, callerContext);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            // Shows the fail overlay and reports the error, then retries with whichever view was
            // last loaded; after the second attempt the counter stops further loads, so a second
            // failure ends here.
            setTextStatus(false);
            setLoadingStatus(mReaderManager, new Status(throwable, LoadingStatus.STATUS_LOADING_FAIL), pagerBean);
            if (view != null) {
                loadingImage(view, simpleDrawView, screenWidth, screenHeight);
            } else {
                loadingImage(drawView);
            }
        }


        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            // On success both overlays are hidden, success is reported, and the host view is
            // resized from the decoded image info.
            setTextStatus(true);
            setLoadingStatus(mReaderManager, new Status(null, LoadingStatus.STATUS_LOADING_SUCCESS), pagerBean);
            resetImage(mReaderManager, imageInfo);
        }

    }

}
