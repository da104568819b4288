/*
 * Gson target for a single-object response whose JSON key "Data" holds one EntityDev, plus
 * EntityBase's fields.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityDev;

public class BodyDev extends EntityBase {
	
	@SerializedName("Data")
	public EntityDev data;
	
}
