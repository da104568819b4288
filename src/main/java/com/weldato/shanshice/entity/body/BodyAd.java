/*
 * Gson target for a list response: the JSON key "Data" fills a list of EntityAd, next to
 * EntityBase's shared fields.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityAd;
import com.weldato.shanshice.entity.EntityBase;

import java.util.List;

/** 
 * 广告集合的Body
 */
public class BodyAd extends EntityBase {

	@SerializedName("Data")
	public List<EntityAd> data;

}
