/*
 * Gson target for an ingredient-list response: the JSON key "Data" fills a list of
 * EntityFoodMetarial, beside EntityBase's fields.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityFoodMetarial;

import java.util.List;

/**
 * 食材集合的Body
 */
public class BodyMetarial extends EntityBase {
	
	@SerializedName("Data")
	public List<EntityFoodMetarial> data;

}
