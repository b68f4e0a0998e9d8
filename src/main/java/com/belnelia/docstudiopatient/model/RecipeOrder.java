/*
 * Serializable prescription order whose public string fields hold ids, status, times, doctor name,
 * fee and express id.
 */
package com.belnelia.docstudiopatient.model;

import java.io.Serializable;

/**处方信息实体类
 */
public class RecipeOrder implements Serializable{

	public String orderId;
	public String consultId;
	public String zhTypes;
	public String recCate;
	public String orderStatus;
	public String isViewRecipe;
	public String orderTime;
	public String payTime;
	public String docName;
	public String totalfee;
	public String expressId;
	
	public RecipeOrder(){
		
	}
}
