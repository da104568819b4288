/*
 * Gson target for the version response, where "Data" holds one EntityVersion.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityVersion;

public class BodyVersion extends EntityBase {

	/**
	 * The Java field is named version, but the annotation still binds it to the JSON key "Data".
	 */
	@SerializedName("Data")
	public EntityVersion version;
	
}
