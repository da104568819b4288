/*
 * Holds the error code and message along with action, method and parameter-string fields read by
 * Gson. Every field is a String, including ErrCode, so codes must be compared as strings.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 *
 * 基本实体
 *
 */
public class EntityBase
{
    @SerializedName("ErrCode")
    public String errCode;
    @SerializedName("ErrMsg")
    public String errMsg;
    @SerializedName("Action")
    public String action;
    @SerializedName("Method")
    public String method;
    @SerializedName("ParametersString")
    public String parametersString;
}
