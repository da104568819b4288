/*
 * A food-material record with two roles. Gson fills its fields from the JSON keys given in
 * @SerializedName, and the @Table annotation maps the class to the "foodmetarial" table of the
 * xUtils database layer. Private fields are reached through getter and setter pairs, while dosage
 * is public and has no accessors. Because it is Serializable, it can be carried inside EntityDev's
 * foods list.
 */
package com.weldato.shanshice.db;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * <p>
 *
 * 餐饮材料实体类
 *
 */
@Table(name = "foodmetarial")
public class FoodMaterial implements Serializable
{
    private long id;
    @SerializedName("FID")
    private int fid;
    @SerializedName("FName")
    private String fName;
    @SerializedName("KLL")
    private String kll;
    @SerializedName("ImgUrl")
    private String imgUrl;
    @SerializedName("SCMD")
    private String scmd;
    /**
     * point and qzw are floats, while minW and maxW are ints, so JSON values for the latter must
     * be whole numbers.
     */
    @SerializedName("Point")
    private float point;
    @SerializedName("MinW")
    private int minW;
    @SerializedName("MaxW")
    private int maxW;
    @SerializedName("QZW")
    private float qzw;
    @SerializedName("Dosage")
    public int dosage;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public int getFid()
    {
        return fid;
    }

    public void setFid(int fid)
    {
        this.fid = fid;
    }

    public String getfName()
    {
        return fName;
    }

    public void setfName(String fName)
    {
        this.fName = fName;
    }

    public String getKll()
    {
        return kll;
    }

    public void setKll(String kll)
    {
        this.kll = kll;
    }

    public String getImgUrl()
    {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl)
    {
        this.imgUrl = imgUrl;
    }

    public String getScmd()
    {
        return scmd;
    }

    public void setScmd(String scmd)
    {
        this.scmd = scmd;
    }

    public float getPoint()
    {
        return point;
    }

    public void setPoint(float point)
    {
        this.point = point;
    }

    public int getMinW()
    {
        return minW;
    }

    public void setMinW(int minW)
    {
        this.minW = minW;
    }

    public int getMaxW()
    {
        return maxW;
    }

    public void setMaxW(int maxW)
    {
        this.maxW = maxW;
    }

    public float getQzw()
    {
        return qzw;
    }

    public void setQzw(float qzw)
    {
        this.qzw = qzw;
    }
}
