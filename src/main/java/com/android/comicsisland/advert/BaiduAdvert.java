/*
 * Loads native ads from an SDK reached only through reflection and hands them to an AdLoadListener
 * as AdBean items. loadAd makes a dynamic proxy for the SDK's listener interface, builds the ad
 * object with it, configures a request builder and sends the request. Results arrive through the
 * proxy's invoke method. The raw SDK ad objects are kept in list so that onExposured and adClick
 * can later find the one whose image URL matches and pass the view to it. Any error during setup
 * is reported as adLoadFail(0).
 */
package com.android.comicsisland.advert;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.comicsisland.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BaiduAdvert implements AdInterface {

    private Context context;
    private AdLoadListener adLoadListener;
    /**
     * Raw SDK ad objects from the latest load. It is replaced on each load and searched by image
     * URL for impressions and clicks.
     */
    private List<Object> list = new ArrayList<Object>();
    /**
     * AdBean copies of the readable entries in list, passed to the listener.
     */
    private List<Object> adList = new ArrayList<Object>();

    public BaiduAdvert(Context context, AdLoadListener adLoadListener) {
        this.context = context;
        this.adLoadListener = adLoadListener;
    }

    @Override
    public void loadAd(int i) {

        try {
            // SDK classes are resolved by name at run time, so a missing class throws and ends up
            // in the catch at the bottom.
            Class<?> cInterface = Class.forName("88888");

            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args)
                        throws Throwable {
                    // The proxy answers every method of the listener interface, returning 0 each
                    // time. Only the load and failure callbacks do any work.
                    if (method.getName().equals("onNativeLoad")) {
                        // 原生广告加载完毕回调方法
                        list.clear();
                        adList.clear();
                        // Entries that getAd cannot read are skipped, so adList may be shorter
                        // than list. If none can be read, the listener is not called at all.
                        list.addAll((List<?>) args[0]);
                        for (int i = 0; i < list.size(); i++) {
                            AdBean bean = getAd(list.get(i));
                            if (bean != null) {
                                adList.add(bean);
                            }
                        }

                        LogUtils.debug("", "list.size================" + list.size());

                        if (!adList.isEmpty() && adLoadListener != null) {
                            adLoadListener.adLoadComplete(adList);
                        }
                    } else if (method.getName().equals("onNativeFail")) {
                        // 广告加载失败回调方法
                        if (adLoadListener != null) {
                            // The first callback argument is passed on as the error code.
                            adLoadListener.adLoadFail((Integer) args[0]);
                        }
                    }
                    return 0;
                }
            };
            Object proxy1 = java.lang.reflect.Proxy.newProxyInstance(cInterface.getClassLoader(), new Class[]{cInterface}, handler);
            // 创建原生广告实例
            Class<?> cNativeAd = Class.forName("8888");
            // The constructor takes a context, a string and the proxy, which acts as the SDK
            // listener.
            Constructor<?> constructorNativeAd = cNativeAd.getConstructor(Context.class, String.class, cInterface);
            Object nativeAd = constructorNativeAd.newInstance(context, "", proxy1);

            Class<?> cRequestParameters = Class.forName("8888");
            Object builder = cRequestParameters.newInstance();

            Method method = cRequestParameters.getMethod("keywords", String.class);

            method.invoke(builder, "");
            method = cRequestParameters.getMethod("setAdsType", int.class);
            method.invoke(builder, 3);
            method = cRequestParameters.getMethod("confirmDownloading", boolean.class);
            method.invoke(builder, true);
            method = cRequestParameters.getMethod("build");
            Object build = method.invoke(builder);
            // makeRequest is looked up by the runtime class of the built parameters object, not by
            // a named class.
            method = cNativeAd.getMethod("makeRequest", build.getClass());
            method.invoke(nativeAd, build);

        } catch (Exception e) {
            // Any reflection or SDK error in setup is reported with code 0.
            if (adLoadListener != null) {
                adLoadListener.adLoadFail(0);
            }

            e.printStackTrace();
        }

    }

    /**
     * Reads image URL, description and title by reflection. It returns null if the object is null
     * or any getter is missing or throws.
     */
    public AdBean getAd(Object object) {
        if (object != null) {
            try {
                Class<?> cls = object.getClass();
                AdBean bean = new AdBean();
                Method pm = cls.getMethod("getImageUrl");
                Method dm = cls.getMethod("getDesc");
                Method tm = cls.getMethod("getTitle");
                bean.imageUrl = (String) pm.invoke(object);
                bean.brief = (String) dm.invoke(object);
                bean.title = (String) tm.invoke(object);
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onExposured(View view, String imageUrl) {

        // Does nothing without a URL or before any ad has loaded.
        if(TextUtils.isEmpty(imageUrl) || list.isEmpty())
            return;

        try {
            // Every ad with a matching image URL is recorded, not only the first. A reflection
            // failure stops the loop and is only printed.
            for(Object object : list){
                Class<?> cls = object.getClass();
                Method m = cls.getMethod("getImageUrl");
                String url = (String) m.invoke(object);
                if(imageUrl.equals(url)){
                    m = cls.getMethod("recordImpression", View.class);
                    m.invoke(object,view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void adClick(View view, String imageUrl) {
        // Same matching as onExposured, but the matched ad is handed the click.
        if(TextUtils.isEmpty(imageUrl) || list.isEmpty())
            return;

        try {
            for(Object object : list){
                Class<?> cls = object.getClass();
                Method m = cls.getMethod("getImageUrl");
                String url = (String) m.invoke(object);
                if(imageUrl.equals(url)){
                    m = cls.getMethod("handleClick", View.class);
                    m.invoke(object,view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
