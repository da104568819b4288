/*
 * Gson target for a response whose JSON key "Data" holds one EntityShared object.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityShared;

public class BodyShared extends EntityBase {
	
	@SerializedName("Data")
	public EntityShared data;

}
