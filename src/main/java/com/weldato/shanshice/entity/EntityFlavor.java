/*
 * A flavor option read by Gson from TID, TName and CreateTime, plus a local selection flag.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <p>
 *
 * 口味实体类
 *
 */
public class EntityFlavor implements Serializable
{
    private static final long serialVersionUID = -455232870172208837L;
    @SerializedName("TID")
    public String tid;
    @SerializedName("TName")
    public String tName;
    @SerializedName("CreateTime")
    public String createTime;

    /**
     * isChecked is not one of the named JSON keys. It starts false and is changed by the app.
     */
    public boolean isChecked;
}
