/*
 * Version information read by Gson. Every field, including A_Code, is a String, so callers
 * comparing codes must parse or compare them as text.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 *
 * 版本实体实体类
 *
 */
public class EntityVersion
{
    @SerializedName("A_Code")
    public String code;
    @SerializedName("AID")
    public String aid;
    @SerializedName("A_AppUpdate")
    public String appUpdate;
    @SerializedName("YSTxt")
    public String txt;
    @SerializedName("APPImage")
    public String appImage;
}
