/*
 * Gson target whose JSON key "Data" is a plain integer.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;

public class BodyScore extends EntityBase {
	
	/**
	 * Being a primitive, this stays 0 when the reply has no "Data" key.
	 */
	@SerializedName("Data")
	public int data;

}
