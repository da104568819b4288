/*
 * Holds two EntityFriend lists read by Gson from the NearbyList and Top5List keys. Either list is
 * null when its key is absent.
 */
package com.weldato.shanshice.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 *
 * 摇一摇实体类
 *
 */
public class EntityShake implements Serializable
{
    private static final long serialVersionUID = -6981462942520377284L;
    @SerializedName("NearbyList")
    public List<EntityFriend> nearbyList;
    @SerializedName("Top5List")
    public List<EntityFriend> top5List;
}
