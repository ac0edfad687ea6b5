/*
 * Maps a Throwable to one of the string failure codes by matching the start of its toString()
 * against known class names. A null or unrecognised throwable gives CODE_UNKNOWN.
 */
package com.zenririo.comicsreader.utils;

public class ThrowableUtils {

	public static final String IO_EXCEPTION = "-101";//IO异常
	
	public static final String DECODING_EXCEPTION = "-102";//解码错误
	
	public static final String NOT_CONNECT = "-103";//服务器没链接
	
	public static final String OUT_OF_MEMORY = "-104";//内存唔够
	
	public static final String CODE_UNKNOWN = "-105";//未知
	
	public static String getFailCode(Throwable throwable){
		String failCode = CODE_UNKNOWN;
		if(throwable != null){
			String errorName = throwable.toString();
			// Only these exact class names match, so a FileNotFoundException gives CODE_UNKNOWN,
			// while ConnectException, whose name differs, reaches its own branch.
			if(errorName.startsWith("java.io.IOException")){
				// IO异常
				failCode = IO_EXCEPTION;
			}else if(errorName.startsWith("com.facebook.imagepipeline.decoder.DecodeException")){
				// 解码错误
				failCode = DECODING_EXCEPTION;
			}else if(errorName.startsWith("java.net.ConnectException")){
				// 服务器没链接
				failCode = NOT_CONNECT;
			}else if(errorName.startsWith("java.lang.OutOfMemoryError")){
				// 内存唔够
				failCode = OUT_OF_MEMORY;
			}else{
				// 未知
				failCode = CODE_UNKNOWN;
			}
		}else{
			// 未知
			failCode = CODE_UNKNOWN;
		}
		return failCode;
	}
	
}
