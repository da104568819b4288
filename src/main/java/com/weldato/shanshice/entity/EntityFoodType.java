/*
 * An ingredient category read by Gson. pid is an int read from the PID key.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 *
 * 食材分类实体类
 *
 */
public class EntityFoodType
{
    @SerializedName("FTID")
    public int fTid;
    @SerializedName("FTName")
    public String fTname;
    @SerializedName("PID")
    public int pid;
}
