/*
 * An ad record filled by Gson from the keys ADID, ImgUrl, CreateTime and Type. createTime is kept
 * as a raw string.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 *
 * 广告实体类
 *
 */
public class EntityAd
{
    @SerializedName("ADID")
    public String adid;
    @SerializedName("ImgUrl")
    public String imgUrl;
    @SerializedName("CreateTime")
    public String createTime;
    @SerializedName("Type")
    public int type;  // 类型
}
