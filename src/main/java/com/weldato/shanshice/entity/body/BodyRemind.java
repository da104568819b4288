/*
 * Gson target for the reminder-list response: the JSON key "Data" fills a list of EntityRemind,
 * beside EntityBase's shared fields.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityRemind;

import java.util.List;

/**    
 * 提醒集合Body
 */
public class BodyRemind extends EntityBase {
	
	@SerializedName("Data")
	public List<EntityRemind> data;
	
}
