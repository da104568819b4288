/*
 * A city record read by Gson from the keys CID, PID, CName and CreateTime. It is Serializable, so
 * it can be passed whole between components.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <p>
 *
 * 城市实体类
 *
 */
public class EntityCity implements Serializable
{
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -4628443201851517587L;
    @SerializedName("CID")
    public String cid;
    @SerializedName("PID")
    public String pid;
    @SerializedName("CName")
    public String cname;
    @SerializedName("CreateTime")
    public String createTime;
}
