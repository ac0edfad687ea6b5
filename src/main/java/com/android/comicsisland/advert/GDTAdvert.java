/*
 * Loads native ads from the GDT SDK through reflection, using an app id and a collection id read
 * from string resources. loadAd makes a dynamic proxy for the SDK listener, builds the native-ad
 * object with it and asks for count ads. The proxy's loaded callback turns each SDK ad into an
 * AdBean and passes the list to the listener. Raw SDK ads stay in list so that onExposured and
 * adClick can match one by image URL and forward the impression or click. Errors during setup are
 * reported as adLoadFail(0).
 */
package com.android.comicsisland.advert;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GDTAdvert implements AdInterface {

    private Context context;
    private String appId;
    private String appKey;
    private AdLoadListener listener;
    /**
     * Raw SDK ad objects from the latest load, kept for matching impressions and clicks by image
     * URL.
     */
    private List<Object> list = new ArrayList<Object>();
    private List<Object> adList = new ArrayList<Object>();

    public GDTAdvert(Context context, AdLoadListener listener) {
        this.context = context;
        this.listener = listener;
        // Both ids are read when the object is built and passed to the SDK constructor in loadAd.
        appId = context.getString(R.string.i_appid);
        appKey = context.getString(R.string.i_collection_id);
    }

    @Override
    public void loadAd(int count) {
        try {
            // The listener type is a nested interface of the SDK ad class, so its binary name uses
            // a dollar sign.
            Class<?> cInterface = Class.forName("com.qq.e.gdtnativead.GDTNativeAd$GDTNativeAdListener");

            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args)
                        throws Throwable {

                    LogUtils.debug("", "invoke=============invoke");

                    if (method.getName().equals("onGDTNativeAdLoaded")) {
                        LogUtils.debug("", "invoke=============onGDTNativeAdLoaded");
                        // Each load replaces the earlier ads, so impressions and clicks only match
                        // ads from the latest result.
                        list.clear();
                        adList.clear();
                        list.addAll((List<?>) args[0]);

                        for (int i = 0; i < list.size(); i++) {
                            AdBean bean = getAd(list.get(i));
                            if (bean != null) {
                                adList.add(bean);
                            }
                        }

                        // If no SDK ad could be read, the listener gets adLoadFail(0) instead of
                        // an empty list.
                        if (!adList.isEmpty() && listener != null) {
                            listener.adLoadComplete(adList);
                        } else if (listener != null) {
                            listener.adLoadFail(0);
                        }
                    } else if (method.getName().equals("")) {
                        if (listener != null) {
                            listener.adLoadFail((Integer) args[0]);
                        }
                    } else if (method.getName().equals("onGDTNativeAdDataSetChanged")) {

                    }
                    // Every proxied call returns 0, including the ignored data-change callback.
                    return 0;
                }
            };
            Object proxy1 = java.lang.reflect.Proxy.newProxyInstance(cInterface.getClassLoader(), new Class[]{cInterface}, handler);

            Class<?> cls = Class.forName("com.qq.e.gdtnativead.GDTNativeAd");
            // The constructor takes a context, the app id, the collection id and the proxy as the
            // listener.
            Constructor<?> ctor = cls.getConstructor(Context.class, String.class, String.class, cInterface);
            Object objectVal = ctor.newInstance(context, appId, appKey, proxy1);
            Method method = cls.getMethod("loadAd", int.class);
            // Asks the SDK for count ads. The result comes back asynchronously through the proxy.
            method.invoke(objectVal, count);
        } catch (ClassNotFoundException e) {
            // Every catch branch does the same thing: it reports code 0 and prints the trace.
            if (listener != null) {
                listener.adLoadFail(0);
            }
            e.printStackTrace();
        } catch (InstantiationException e) {
            if (listener != null) {
                listener.adLoadFail(0);
            }
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            if (listener != null) {
                listener.adLoadFail(0);
            }
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            if (listener != null) {
                listener.adLoadFail(0);
            }
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            if (listener != null) {
                listener.adLoadFail(0);
            }
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            if (listener != null) {
                listener.adLoadFail(0);
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (listener != null) {
                listener.adLoadFail(0);
            }
            e.printStackTrace();
        }

    }

    /**
     * Like the Baidu reader, except that the image getter is getImgUrl. It returns null if any
     * getter is missing or throws.
     */
    public AdBean getAd(Object object) {
        if (object != null) {
            try {
                Class<?> cls = object.getClass();
                AdBean bean = new AdBean();
                Method pm = cls.getMethod("getImgUrl");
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
        if (TextUtils.isEmpty(imageUrl) || list.isEmpty())
            return;

        try {
            for (Object object : list) {
                Class<?> cls = object.getClass();
                Method m = cls.getMethod("getImgUrl");
                String url = (String) m.invoke(object);
                if (imageUrl.equals(url)) {
                    // The SDK's own onExposured takes the shown view.
                    m = cls.getMethod("onExposured", View.class);
                    m.invoke(object, view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void adClick(View view, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl) || list.isEmpty())
            return;

        try {
            for (Object object : list) {
                Class<?> cls = object.getClass();
                Method m = cls.getMethod("getImgUrl");
                String url = (String) m.invoke(object);
                if (imageUrl.equals(url)) {
                    // The SDK click method takes no arguments, so the view passed in is not
                    // forwarded.
                    m = cls.getMethod("onClicked");
                    m.invoke(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
