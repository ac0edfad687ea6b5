/*
 * Uploads the local error log to the log server and removes the file once the server accepts it.
 * As an IntentService, onHandleIntent runs on a worker thread, so it can call postRequest, which
 * does a blocking HttpURLConnection POST and returns the reply body as a string. Uploads happen
 * only on Wi-Fi and only with a non-empty log. On a reply whose code is "10000", the service
 * records a value through SpUtils and deletes log.txt in the log directory.
 */
package com.android.comicsisland.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.android.comicsisland.common.LogFileUtil;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.prefs.SpUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 本地错误日志上传
 */
@NBSInstrumented
public class LogUpLoadService extends IntentService{
    private static final String appPackage = "com.android.comicsisland";

    public LogUpLoadService() {
        // The class name becomes the name of the worker thread IntentService creates.
        super(LogUpLoadService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(CommonUtils.isNetworkAvailable(getApplicationContext())){
            boolean b = CommonUtils.isWifi(getApplicationContext());
            try {
                // Off Wi-Fi nothing is read or sent, and the log file stays in place for a later
                // run.
                if (b){
                    String postContent = LogFileUtil.readLog(this);

                    if(!TextUtils.isEmpty(postContent)){
                        // This call blocks the worker thread until the reply is read or a 20 s
                        // timeout ends it.
                        String result = postRequest(AppConfig.LOG_UPLOAD_URL+ "/2/1/" + ChannelUtils.getChannel(this)+"/" + AppUtils.getVersionName(this), postContent);//日志上传收集
                        String code = JsonUtils.getString(result, "code");

                        // The log is deleted only when the reply's code is exactly "10000";
                        // otherwise it stays for the next upload.
                        if ("10000".equals(code)) {
                            try {
                                SpUtils.saveValue(getApplicationContext(),appPackage,"upLoadLog",CommonUtils.getLogContent());//存储上传接口
                                CommonUtils.deleteFile(LogFileUtil.LOG_DIR + "log.txt");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * post请求
     * @param urlPath
     * @param Content
     * @return
     */
    public String postRequest(String urlPath, String Content) {
        // The result starts empty and stays empty if any step throws, since exceptions are only
        // logged.
        String result = "";
        PrintWriter writer = null;
        HttpURLConnection con = null;
        URL url = null;
        BufferedReader reader=null;
        try {
            // 获取URL对象
            url = new URL(urlPath);
            con =(HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            con.setRequestProperty("connection", "Keep-Alive");
            con.setRequestMethod("POST"); // 设置请求方式
            con.setRequestProperty("X-AuthToken", "YOUR_AUTH_TOKEN");
            con.setRequestProperty("Accept", "*/*");// 设置接收数据的格式
            con.setRequestProperty("Content-Type", "application/json"); // 设置发送数据的格式
            con.setRequestProperty("charset", "UTF-8");
            con.setUseCaches(false); // 设置是否使用缓存
            con.setDoOutput(true); // 设置是否输出
            con.setDoInput(true); // 设置是否读入


            // Both timeouts are 20000 ms, which gives 20 s each for reading and for connecting.
            con.setReadTimeout(20000);
            con.setConnectTimeout(20000);

            // A null or blank body is not written, so no output stream is opened for it.
            if (Content != null && !Content.trim().equals("")) {
                writer = new PrintWriter(con.getOutputStream());
                writer.print(Content);
                writer.flush();
            }
            reader =new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so a multi-line reply is joined into one string.
                result += line;
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                // The streams are closed before disconnect, so the connection is released last.
                if (writer != null) {
                    writer.close();
                }
                if(reader!=null){
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

}
