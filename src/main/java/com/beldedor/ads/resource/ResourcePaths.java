/*
 * Maps resource URLs to files under the private app directory "resourceBeldedorSdk", which holds
 * subfolders for the unzipped bundle, the image cache and downloads in progress. Each directory
 * getter creates its folder on demand.
 */
package com.beldedor.ads.resource;

import android.content.Context;

import com.beldedor.ads.BeldedorAdsSdk;

import java.io.File;
import java.net.URL;

public class ResourcePaths {
	/**
	 * @return 资源文件目录,"rootDir/res/"
	 */
	public static File getResDir() {
		File dir = getRootDir();
		File resDir = new File(dir, "res/");
		if (!resDir.exists()) {
			resDir.mkdirs();
		}
		return resDir;
	}
	
	public static File getCacheFile(String adimageUrl){
		File cacheDir = getCacheDir();
		String localName = toLocalName(adimageUrl);
		return new File(cacheDir, localName);
	}
	
	/**
	 * 缓存路径
	 */
	public static File getCacheDir() {
		File rootDir = getRootDir();
		File tempCacheDir = new File(rootDir, "cache/");
		if (!tempCacheDir.exists()) {
			tempCacheDir.mkdirs();
		}
		return tempCacheDir;
	}
	
	public static boolean hasCacheFile(String adimageUrl){
		return getCacheFile(adimageUrl).exists();
	}
	/**
	 * 下载临时目录
	 */
	public static File getDownTempDir() {
		File rootDir = getRootDir();
		File downTempDir = new File(rootDir, "downTemp/");
		if (!downTempDir.exists()) {
			downTempDir.mkdirs();
		}
		return downTempDir;
	}
	
	/**
	 * @param resUrl
	 * @return rootDir/res/resUrl's file
	 */
	public static File getResFile(String resUrl) {
		File resDir = getResDir();
		String localName = toLocalName(resUrl);
		return new File(resDir, localName);
	}
	
	/**
	 * @return 资源根目录
	 */
	private static File getRootDir() {
		// getDir creates the directory if needed. This requires BeldedorAdsSdk.getContext() to be
		// non-null.
		File dir = BeldedorAdsSdk.getContext().getDir("resourceBeldedorSdk", Context.MODE_PRIVATE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	protected static String toLocalName(String url) {
        String path = url;
        if (path.startsWith("http://") || path.startsWith("https://")) {
	        try {
				URL tempUrl = new URL(url);
				path = tempUrl.getPath();
			} catch (Throwable e) {
			}
        } else {
        	int index = path.indexOf(":");
    		if (index >= 0) {
                path = path.substring(index + 1);
            }
		}
		while (path.startsWith("/") || path.startsWith("\\")) {
			path = path.substring(1);
		}
		return dropDotSegments(path);
	}

	/**
	 * Splits only on '/'. Empty, "." and ".." segments are dropped, and a ".." does not remove the
	 * segment before it.
	 */
	private static String dropDotSegments(String path) {
		StringBuilder sb = new StringBuilder();
		for (String segment : path.split("/")) {
			if (segment.isEmpty() || ".".equals(segment) || "..".equals(segment)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('/');
			}
			sb.append(segment);
		}
		return sb.toString();
	}
	


}
