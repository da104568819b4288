/*
 * Gson target for the news-list response: the JSON key "Data" becomes a list of EntityNew, beside
 * EntityBase's fields.
 */
package com.weldato.shanshice.entity.body;

import com.google.gson.annotations.SerializedName;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityNew;

import java.util.List;

/**    
 * 新闻集合Body
 */
public class BodyNews extends EntityBase {
	
	@SerializedName("Data")
	public List<EntityNew> data;
	
}
