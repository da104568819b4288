/*
 * A health option read by Gson from HNID, HNName and CreateTime, with a local isChecked flag that
 * starts false. EntityUserDetail holds a list of these.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <p>
 *
 * 健康实体类
 *
 */
public class EntityHealth implements Serializable
{
    private static final long serialVersionUID = -8284973381278202524L;
    @SerializedName("HNID")
    public String id;
    @SerializedName("HNName")
    public String name;
    @SerializedName("CreateTime")
    public String createTime;
    public boolean   isChecked;
}
