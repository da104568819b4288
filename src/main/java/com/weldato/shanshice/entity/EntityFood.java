/*
 * A dish record read by Gson. did, uid, dState and dTid are ints, while tid is a String.
 * createTime, imgUrl and pageUrl are kept as raw strings. pTPoint holds the PTPoint key, which the
 * comment on it marks as a read count. It is Serializable, so it can be passed whole.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <p>
 *
 * 餐饮实体类
 *
 */
public class EntityFood implements Serializable
{
    private static final long serialVersionUID = -9115251991961653458L;
    @SerializedName("DID")
    public int did;
    @SerializedName("UID")
    public int uid;
    @SerializedName("DName")
    public String dName;
    @SerializedName("TID")
    public String tid;
    @SerializedName("GeographyName")
    public String geographyName;
    @SerializedName("DState")
    public int dState;
    @SerializedName("DTID")
    public int dTid;
    @SerializedName("CreateTime")
    public String createTime;
    @SerializedName("ImgUrl")
    public String imgUrl;
    @SerializedName("PageUrl")
    public String pageUrl;
    @SerializedName("PTPoint") // 阅读数
    public int pTPoint;
}
