/*
 * Gson-based helpers that turn JSON into beans, lists or string-keyed maps and objects back into
 * JSON, plus a reader that loads a raw resource as text. Each call makes its own Gson, so the
 * methods share no state. getBean and getList return null on any parse exception, while
 * getGoodsMap and toJson let exceptions propagate.
 */
package cn.melbelia.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Json工具类
 */
public class JsonUtil {

    /**
     * Reads a raw resource as text in the default charset. Only the first 256000 bytes are kept,
     * so longer resources are cut off. The loop returns once read reports end of stream or the
     * buffer is full; a read error gives null.
     */
    public static String doRead(Context ctx, int backupId) {
        InputStream inputStream = ctx.getResources().openRawResource(backupId);
        if (inputStream != null) {
            byte[] bytes = new byte[256000];// 256KB
            int read = 0;
            int len;
            while (true) {
                try {
                    // Each read asks for the space left in the buffer from offset read. After
                    // 100000 bytes it requests up to 156000 at index 100000.
                    len = inputStream.read(bytes, read, 256000 - read);
                    // len=-1：流到末尾; len=0且read>=256000：缓冲满了
                    if (len >= 0 && (len != 0 || read < 256000)) {
                        read += len;
                        continue;
                    }
                } catch (IOException e) {
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                    return null;
                }
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return new String(bytes, 0, read);
            }
        }
        return null;
    }

    public static <T> T getBean(String json, Class<T> clazz) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            // Only the message is logged, so a malformed string and a type mismatch both look like
            // a null result to the caller.
            Log.d("JsonUtil", "e.getMessage()==" + e.getMessage());
            return null;
        }
    }

    public static <T> List<T> getList(String json, TypeToken<List<T>> token) {
        try {
            Gson gson = new Gson();

            // A TypeToken keeps the element type that erasure would drop. Any parse failure gives
            // null with nothing logged.
            return gson.fromJson(json, token.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    public static <T> Map<String, T> getGoodsMap(String json, Class<T> clazz) {
        Gson gson = new Gson();
        // Builds the type HashMap<String, clazz> at runtime, so values are decoded as clazz
        // instead of Gson's default maps.
        return gson.fromJson(json, TypeToken.getParameterized(HashMap.class, String.class, clazz).getType());
    }
}
