/*
 * Gson target for the food-type response: the JSON key "Data" becomes a list of EntityFoodType,
 * beside EntityBase's fields.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityFoodType;

import java.util.List;

/**    
 * 食物类型Body
 */
public class BodyFoodType extends EntityBase {
	
	@SerializedName("Data")
	public List<EntityFoodType> data;

}
