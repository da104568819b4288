/*
 * Shared-device information read by Gson: the device id and name, the owner's id and name, a
 * feeling text, a list of image URLs and a list of FoodMaterial dishes. It is Serializable, and
 * every field type it holds is too, so the whole record, nested foods included, can be serialized.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.db.FoodMaterial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *
 * 晒设备信息实体类
 *
 */
public class EntityDev implements Serializable
{
    private static final long serialVersionUID = 5819240240701779944L;
    // 餐具ID
    @SerializedName("DID")
    public int dit;
    // 餐具名
    @SerializedName("DName")
    public String dName;
    // 用户ID
    @SerializedName("UID")
    public String uid;
    // 用户名
    @SerializedName("UNeName")
    public String uNeName;
    // 晒照心得，晒设备心情
    @SerializedName("Feeling")
    public String feeling;
    // 图片链接的集合
    @SerializedName("ImgList")
    public ArrayList<String> imgList;
    // 晒设备菜品
    @SerializedName("Foods")
    public List<FoodMaterial> foods;
}
