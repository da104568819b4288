/*
 * Gson target for a food-list response: the JSON key "Data" fills a list of EntityFood, beside
 * EntityBase's shared fields.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityFood;

import java.util.List;

/**    
 * 食物集合Body
 */
public class BodyFoods extends EntityBase {
	
	@SerializedName("Data")
	public List<EntityFood> data;

}
