/*
 * Gson target for the flavor response, whose JSON key "Data" fills a list of EntityFlavor, and
 * which can also go through Java serialization.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityFlavor;

import java.io.Serializable;
import java.util.List;

/**    
 * 口味Body
 */
public class BodyFlavor extends EntityBase implements Serializable {
	

	/**
	 * The fixed id lets serialized instances be read back across class changes; serializing one
	 * also needs every EntityFlavor in data to be serializable.
	 */
	private static final long serialVersionUID = -3965156624647964232L;
	@SerializedName("Data")
	public List<EntityFlavor> data;
	
}
