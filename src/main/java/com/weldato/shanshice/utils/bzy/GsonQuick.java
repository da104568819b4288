/*
 * Static wrappers around one shared Gson instance that convert JSON to a bean or a typed list, and
 * a list back to JSON.
 */
package com.weldato.shanshice.utils.bzy;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * <p>
 *
 * Gson 快捷方法：json 与实体、列表互转
 *
 */
public class GsonQuick
{
    private static final Gson GSON = new Gson();

    private GsonQuick()
    {
    }

    /**
     * json 转为 cls 的实例，json 为空或无法解析时返回 null
     */
    public static Object fromJsontoBean(String json, Class<?> cls)
    {
        try
        {
            // Gson returns null for null or empty input. Malformed JSON raises a
            // JsonParseException subclass, which also becomes null here.
            return GSON.fromJson(json, cls);
        }
        catch (JsonParseException e)
        {
            return null;
        }
    }

    /**
     * json 数组转为列表，json 为空时返回空列表
     */
    public static <T> List<T> toList(String json, Class<T> cls)
    {
        // TypeToken.getParameterized builds List<cls> at runtime, so the elements are real cls
        // instances rather than generic maps.
        List<T> list = GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        // Gson gives null for empty input, which is turned into an empty list.
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * 列表转为 json 数组
     */
    public static String toJsonFromList(List<?> list)
    {
        return GSON.toJson(list);
    }
}
