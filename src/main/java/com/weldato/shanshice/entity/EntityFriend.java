/*
 * A friend or nearby user read by Gson, with distance and showTime kept as strings. It is
 * Serializable, and EntityShake holds lists of it.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <p>
 *
 * 好友实体类
 *
 */
public class EntityFriend implements Serializable
{
    private static final long serialVersionUID = -8090108571380961383L;
    // 这个用于标记 用于Adapter中判断类型
    public int    type;
    @SerializedName("UID")
    public String uid;
    @SerializedName("UNeName")
    public String uNeName;
    @SerializedName("Remark")
    public String remark;
    @SerializedName("Distance")
    public String distance;
    @SerializedName("HeadImg")
    public String headImg;
    @SerializedName("ShowTime")
    public String showTime;
}
