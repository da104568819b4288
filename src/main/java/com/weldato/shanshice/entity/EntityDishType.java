/*
 * A dish category read by Gson: DTID becomes the int dTid and DTName becomes dTname.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 *
 * 餐品分类实体类
 *
 */
public class EntityDishType
{
    @SerializedName("DTID")
    public int dTid;
    @SerializedName("DTName")
    public String dTname;
}
