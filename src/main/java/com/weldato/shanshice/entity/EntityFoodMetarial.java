/*
 * A food-ingredient record read by Gson: FID, FName, FTID, Remark and ImgUrl. fTid is an int, so
 * it can be matched against EntityFoodType.fTid.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 *
 * 食材实体类
 *
 */
public class EntityFoodMetarial
{
    @SerializedName("FID")
    public int fid;
    @SerializedName("FName")
    public String fName;
    @SerializedName("FTID")
    public int fTid;
    @SerializedName("Remark")
    public String remark;
    @SerializedName("ImgUrl")
    public String imgUrl;
}
