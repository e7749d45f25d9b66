/*
 * Static helpers that turn strings into Base64 text and back with android.util.Base64, converting
 * between strings and bytes in the platform default charset; main encodes and decodes a sample
 * string URL-safe.
 */
package com.torsario.util;

import android.util.Base64;

public class Base64Util {
    
    public static String encode64URLSafe(String str) {
        return new String(Base64.encode(str.getBytes(), Base64.URL_SAFE));
    }
    
    public static String decode64URLSafe(String str) {
        return new String(Base64.decode(str.getBytes(), Base64.URL_SAFE));
    }

    /**
     * Uses the DEFAULT alphabet, so input must use + and / instead of the URL-safe - and _.
     */
    public static String decode64(String str) {
        return new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
    }
    
    public static void main(String[] args) {
        String srcStr = "【GetLevelTopListAction】黑名单用户：";
        String base64Str = encode64URLSafe(srcStr);
        System.out.println("编码后："+base64Str);
        String deBase64Str = decode64URLSafe(base64Str);
        System.out.println("解码后："+deBase64Str);
    }
}
