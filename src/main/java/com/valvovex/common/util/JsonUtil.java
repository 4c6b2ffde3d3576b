/*
 * Wraps one shared Gson instance for converting between JSON and Java objects. The string and tree
 * overloads turn any parse or mapping exception into a null result, the tree form also printing
 * the stack trace, while the file readers let IOException and parse exceptions reach the caller
 * and close the reader themselves.
 */
package com.valvovex.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 基于Gson的JSON解析工具类
 */
public class JsonUtil {
    /**
     * Gson instances are thread-safe, so one static instance serves every call.
     */
    private static Gson gson = new Gson();

    public static <T> T fromJson(final String json, final Class<T> typeClass) {
        try {
            return gson.fromJson(json, typeClass);
        } catch (final Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(final String json, final Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (final Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(final JsonElement json,
                                 final Class<T> typeClass) {
        try {
            return gson.fromJson(json, typeClass);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T readJsonFile(final String filename, final Type type)
            throws IOException {
        // try-with-resources closes the JsonReader, and with it the FileReader, even when parsing
        // throws.
        try (final JsonReader json = new JsonReader(new FileReader(
                filename))) {
            return gson.fromJson(json, type);
        }
    }

    public static <T> T readJsonFile(final String filename, final Class<T> typeClass)
            throws IOException, JsonSyntaxException {
        try (final JsonReader json = new JsonReader(new FileReader(
                filename))) {
            return gson.fromJson(json, typeClass);
        }
    }

    public static String toJson(final Object value) {
        return gson.toJson(value);
    }
}
