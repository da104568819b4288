/*
 * A minimal user record read by Gson: id, login name and nickname.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 *
 * 用户实体类
 *
 */
public class EntityUser
{
    @SerializedName("UID")
    public String uid;
    @SerializedName("ULoginName")
    public String uLoginName;
    @SerializedName("UNeName")
    public String uNeName;
}
