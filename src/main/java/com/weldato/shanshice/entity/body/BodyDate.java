/*
 * Gson target for the today-reminder response: the JSON key "Data" becomes a list of EntityDate,
 * beside EntityBase's shared fields.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityDate;

import java.util.List;

/**    
 * 今日提醒集合Body
 */
public class BodyDate extends EntityBase {
	
	@SerializedName("Data")
	public List<EntityDate> data;
	
}
