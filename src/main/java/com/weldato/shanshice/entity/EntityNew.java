/*
 * A news item read by Gson. HomeAdapter and NewAdapter display imgUrl, title and context. The JSON
 * key for context is "Context", and it holds the body text shown under the title.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 *
 * 新闻实体类
 *
 */
public class EntityNew
{
    @SerializedName("NID")
    public int    nid;
    @SerializedName("Title")
    public String title;
    @SerializedName("ImgUrl")
    public String imgUrl;
    @SerializedName("Context")
    public String context;
    @SerializedName("CreateTime")
    public String createTime;
    @SerializedName("Remark")
    public String remark;
    @SerializedName("PageUrl")
    public String pageUrl;
}
