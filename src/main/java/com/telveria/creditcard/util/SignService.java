/*
 * Builds a request signature from a parameter map. It drops appKey and sign, sorts the remaining
 * keys, and joins them as key=value pairs separated by &. It returns the lowercase hex MD5 of that
 * string's UTF-8 bytes, using encryptMD5 for the digest and toHexValue for the text.
 */
package com.telveria.creditcard.util;

import com.orhanobut.logger.Logger;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignService {
    /**
     * 二进制字节数组转换成十六进制字符串
     */
    private static String toHexValue(byte[] value) {
        if (value == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        int data;
        for (byte valueByte : value) {
            // Masking with 0xFF maps a signed byte to 0 to 255; e.g. byte -1 becomes 255, written
            // "ff". Values under 16 get a leading zero, so every byte yields exactly two hex
            // digits.
            data = ((int) valueByte) & 0x000000FF;
            if (data < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(data));
        }
        return sb.toString();
    }

    /**
     * MD5加密字符串
     */
    public static String sign(Map<String, String> params) {
        /**
         * 实现待加密字符串组装：接口参数按照参数名按字典序升序排列（a-z）。
         */
        // 排除appkey
        if (params.containsKey("appKey")) {
            // Removes the entry from the caller's own map, so the caller loses it after signing.
            params.remove("appKey");
        }

        // 排除签名
        if (params.containsKey("sign")) {
            params.remove("sign");
        }

        // 获取key数组
        List<String> keyslist = new ArrayList<>(params.keySet());
        // 对URL参数进行排序
        Collections.sort(keyslist);

        // With an empty map the builder stays empty, and trimming the trailing & then throws
        // StringIndexOutOfBoundsException.
        StringBuilder joined = new StringBuilder();
        for (String key : keyslist) {
            // Values are appended as they are, and a null value appears as the text "null"; e.g.
            // {b=2, a=1} yields "a=1&b=2".
            joined.append(key).append("=").append(params.get(key)).append("&");
        }

        // 去掉末尾的"&"
        String signSource = joined.substring(0, joined.length() - 1);
        Logger.i("接口签名参数:" + signSource);

        String md5Str;
        try {
            md5Str = toHexValue(encryptMD5(signSource.getBytes(Charset.forName("utf-8"))));
        } catch (Exception e) {
            Logger.i(e.toString());
            // Any digest error is rethrown unchecked, so sign either returns a full hash or
            // throws.
            throw new RuntimeException("md5 error");
        }

        Logger.i(md5Str);
        return md5Str;
    }

    /**
     * MD5加密
     */
    private static byte[] encryptMD5(byte[] data) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(data);
        return md5.digest();
    }
}
