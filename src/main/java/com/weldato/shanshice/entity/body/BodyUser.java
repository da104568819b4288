/*
 * Gson target for the user response: the JSON key "Data" holds a single EntityUser, beside
 * EntityBase's fields.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityUser;

/**    
 * 用户表Body
 */
public class BodyUser extends EntityBase {
	
	@SerializedName("Data")
	public EntityUser data;

}
