/*
 * A page URL and device id read by Gson. did is a String here, while EntityDev stores DID as an
 * int.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 *
 * 设备信息实体类
 *
 */
public class EntityShared
{
    @SerializedName("PageUrl")
    public String pageUrl;
    @SerializedName("DID")
    public String did;
}
