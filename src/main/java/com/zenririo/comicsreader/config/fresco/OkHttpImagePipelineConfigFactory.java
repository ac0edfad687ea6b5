/*
 * Creates a Fresco pipeline config builder whose network fetcher uses the given OkHttp client, so
 * callers can add more settings before building.
 */
package com.zenririo.comicsreader.config.fresco;

import android.content.Context;

import okhttp3.OkHttpClient;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class OkHttpImagePipelineConfigFactory {

    public static ImagePipelineConfig.Builder newBuilder(Context context, OkHttpClient okHttpClient) {


        ImagePipelineConfig.Builder builder1=ImagePipelineConfig.newBuilder(context).setNetworkFetcher(new OkHttpNetworkFetcher(okHttpClient));
        return builder1;
    }

}
