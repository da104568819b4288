/*
 * An uploaded file reference read by Gson: FileName and FileUrl, both plain strings.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 *
 * 头像实体类
 *
 */
public class EntityFile
{
    @SerializedName("FileName")
    public String fileName;
    @SerializedName("FileUrl")
    public String fileUrl;
}
