/*
 * Gson target for the cuisine response: the JSON key "Data" fills a list of EntityDishType, beside
 * EntityBase's shared fields.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityDishType;

import java.util.List;

/**    
 * 菜系Body
 */
public class BodyDishType extends EntityBase {
	
	@SerializedName("Data")
	public List<EntityDishType> data;
	
}
