/*
 * day and time have no @SerializedName, so Gson fills them only from keys named "day" and "time".
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 *
 * 日历移动消息实体
 *
 */
public class EntityDate
{
    public String day;
    public String time;
    @SerializedName("Date")
    public String date;
    @SerializedName("DayTime")
    public String dayTime;
    @SerializedName("Score")
    public int score;
}
