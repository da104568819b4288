/*
 * Gson target whose JSON key "Data" is read straight into the db package's FoodMaterial type
 * rather than an entity class.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.db.FoodMaterial;
import com.weldato.shanshice.entity.EntityBase;

import java.util.List;

/**
 * 食材分类集合的Body
 */
public class BodyFoodCL extends EntityBase {
	
	@SerializedName("Data")
	public List<FoodMaterial> data;
	
}
