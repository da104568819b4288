/*
 * Gson target for the shake search reply: "Data" holds one EntityShake, and errCode and errMsg
 * come from EntityBase.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityShake;

/**
 * 吃货搜藏Body
 */
public class BodyFriend extends EntityBase {
	
	@SerializedName("Data")	
	public EntityShake data;
	
}
