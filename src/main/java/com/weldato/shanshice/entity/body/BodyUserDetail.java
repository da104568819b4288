/*
 * Gson target for the user-detail response: the JSON key "Data" holds a single EntityUserDetail,
 * beside EntityBase's fields.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityUserDetail;

/**    
 * 用户详情Body
 */
public class BodyUserDetail extends EntityBase {
	
	@SerializedName("Data")
	public EntityUserDetail data;

}
