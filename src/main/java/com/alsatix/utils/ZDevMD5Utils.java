/*
 * Builds form query strings and MD5 signatures for API parameters. The signature hashes the joined
 * string with the key appended, so the map's iteration order decides the result, and callers need
 * a map with a fixed order such as LinkedHashMap.
 */
package com.alsatix.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 接口参数拼接与签名。
 * PJ(map)：按 map 的迭代顺序拼成 k1=v1&k2=v2（值按 UTF-8 做 URL 编码，前后不加 & 或 ?）。
 * getMd5(key, map)：sign 的值 = md5(PJ(map) + key) 的小写十六进制。
 * getMD5(s)：s 的 md5 小写十六进制（图片缓存文件名）。
 */
public class ZDevMD5Utils {

	/**
	 * 拼接参数
	 */
	public static String PJ(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			// Only values are URL-encoded and keys are added as they are; a null value becomes
			// empty, so {a=1, b=x y} gives a=1&b=x+y.
			sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	/**
	 * 计算签名，返回 sign= 后面的值
	 */
	public static String getMd5(String secretKey, Map<String, String> params) {
		return getMD5(PJ(params) + secretKey);
	}

	/**
	 * 字符串的 md5（32位小写十六进制）
	 */
	public static String getMD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so -1 prints as ff and every byte
				// gives exactly two digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these branches only wrap the
			// checked exceptions.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
