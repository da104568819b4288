/*
 * Gson target for a file-list response: the JSON key "Data" becomes a list of EntityFile, beside
 * EntityBase's shared fields.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityFile;

import java.util.List;

/**    
 * 文件集合Body
 */
public class BodyFile extends EntityBase {
	
	@SerializedName("Data")
	public List<EntityFile> data;
	
}
