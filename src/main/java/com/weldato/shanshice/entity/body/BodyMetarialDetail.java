/*
 * Gson target for one ingredient's detail: the JSON key "Data" holds a single EntityFoodMetarial,
 * not a list.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityFoodMetarial;

/** 
 * 食材详情的Body
 */
public class BodyMetarialDetail extends EntityBase {
	
	@SerializedName("Data")
	public EntityFoodMetarial data;
	
}
