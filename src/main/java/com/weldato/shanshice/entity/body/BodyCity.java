/*
 * Gson target whose JSON key "Data" fills a list of EntityCity, in addition to the fields
 * inherited from EntityBase.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityCity;

import java.util.List;

/**
 * 城市集合Body
 */
public class BodyCity extends EntityBase {
	
	@SerializedName("Data")	
	public List<EntityCity> data;
	
}
