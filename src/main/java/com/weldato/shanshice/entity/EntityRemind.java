/*
 * A reminder read by Gson. date stays a raw string, and RemindAdapter formats it for display.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 *
 * 提醒实体类
 *
 */
public class EntityRemind
{
    @SerializedName("UID")
    public String uid;
    @SerializedName("Date")
    public String date;
    @SerializedName("RemindTxt")
    public String remindTxt;
}
