/*
 * Gson target for the health-reminder response: the JSON key "Data" becomes a list of
 * EntityHealth, beside EntityBase's fields.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityHealth;

import java.util.List;

/**
 * 健康医生提醒Body
 */
public class BodyHealth extends EntityBase {
	
	@SerializedName("Data")
	public List<EntityHealth> data;

}
