/*
 * A full user profile read by Gson. uid, age, weight and high are ints, while tid, sex and city
 * are strings. hNid starts as an empty list. Because the class has a no-argument constructor, Gson
 * runs that initializer, so hNid stays empty rather than null when the HNID key is missing.
 * imgList has no initializer and is null in that case.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *
 * 用户详情实体类
 *
 */
public class EntityUserDetail
{
    @SerializedName("UID")
    public int    uid;
    @SerializedName("TID")
    public String tid;
    @SerializedName("ULoginName")
    public String uLoginName;
    @SerializedName("UNeName")
    public String uNeName;
    @SerializedName("HeadImg")
    public String headImg;
    @SerializedName("Age")
    public int    age;
    @SerializedName("Sex")
    public String sex;
    @SerializedName("Weight")
    public int    weight;
    @SerializedName("High")
    public int    high;
    @SerializedName("City")
    public String city;
    @SerializedName("Job")
    public String job;
    @SerializedName("Remark")
    public String remark;
    @SerializedName("HNID")
    public List<EntityHealth> hNid = new ArrayList<EntityHealth>();
    @SerializedName("ImgList")
    public List<String> imgList;
}
