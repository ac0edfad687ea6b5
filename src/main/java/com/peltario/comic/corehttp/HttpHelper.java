/*
 * Wraps an HttpService so that registered interceptors run around each call. service() returns the
 * raw service when both interceptor lists are empty. Otherwise it returns a dynamic proxy whose
 * HttpServiceHandler rewrites Request arguments through the request interceptors, wraps
 * RemoteCallBack arguments in RemoteCallBackProxy, calls the real method, and hands any returned
 * Response to the response interceptors. The handler reads the helper's live lists, so
 * interceptors added after service() still reach an existing proxy, but not a raw service returned
 * while both lists were empty.
 */
package com.peltario.comic.corehttp;

import com.peltario.comic.corehttp.action.HttpService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class HttpHelper {

    private List<ResponseIntercept> responseIntercepts;
    private List<RequestIntercept> requestIntercepts;

    private HttpService service;

    public HttpHelper(HttpService service) {
        this.service = service;
        responseIntercepts = new ArrayList<>();
        requestIntercepts = new ArrayList<>();
    }

    /**********
     * 添加自定义请求拦截器
     */
    public HttpHelper addRequestIntercept(RequestIntercept requestIntercept) {
        requestIntercepts.add(requestIntercept);
        return this;
    }

    /**********
     * 设置自定义响应拦截器
     */
    public HttpHelper addResponseIntercept(ResponseIntercept responseIntercept) {
        responseIntercepts.add(responseIntercept);
        return this;
    }

    public static HttpHelper create(HttpService service) {
        return new HttpHelper(service);
    }

    public HttpService service() {
        if (service == null) {
            throw new IllegalAccessError("you must be init service first !");
        }
        if (requestIntercepts.size() == 0 && responseIntercepts.size() == 0) {
            return service;
        } else {
            // The proxy implements only HttpService, so each interface call is routed through
            // HttpServiceHandler.invoke.
            return (HttpService) Proxy
                    .newProxyInstance(
                            service.getClass().getClassLoader(),
                            new Class[]{HttpService.class},
                            new HttpServiceHandler(this, service)
                    );
        }
    }

    /**********
     * 代理模式，预留了封装请求
     */
    public static class HttpServiceHandler implements InvocationHandler {

        private HttpHelper httpHelper;
        private HttpService service;

        public HttpServiceHandler(HttpHelper httpHelper, HttpService service) {
            this.httpHelper = httpHelper;
            this.service = service;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // 代理在这里封装一层
            // 将回调函数，再次封装
            if (args != null && httpHelper != null && httpHelper.requestIntercepts != null) {
                // args is null for methods without parameters, hence the guard. Interceptors run
                // in registration order, each receiving the previous one's result, and the final
                // Request replaces the argument in the array passed to the real method.
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof Request) {
                        Request request = (Request) args[i];
                        List<RequestIntercept> list = httpHelper.requestIntercepts;
                        for (int j = 0; j < list.size(); j++) {
                            request = list.get(j).intercept(request);
                        }
                        args[i] = request;
                    }
                    if (args[i] instanceof RemoteCallBack) {
                        try {
                            RemoteCallBack callBack = (RemoteCallBack) args[i];
                            // Callback results pass through the response interceptors in this
                            // wrapper before the original callback sees them.
                            args[i] = new RemoteCallBackProxy(httpHelper.responseIntercepts, callBack);
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                }
            }
            Object result;
            try {
                result = method.invoke(service, args);
            } catch (InvocationTargetException e) {
                // Rethrows the service's own exception instead of the reflection wrapper, so
                // callers see the same exception type as when calling the service directly.
                throw e.getCause();
            }
            if (result != null && result instanceof Response) {
                Response response = (Response) result;
                List<ResponseIntercept> list = httpHelper.responseIntercepts;
                // The interceptors' return values are ignored here; they can act only on the
                // Response object itself.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).intercept(response);
                }
            }
            return result;
        }

    }
}
