/*
 * One prescription section: the constructor sets its name and defaults of empty type, a fixed
 * usage text, count "0", decoction "0" and an empty drug list.
 */
package com.belnelia.docstudiopatient.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TotalRecipe implements Serializable{
	public String recTypeName;     //处方名称
	public String zhType;          //辨证分型
	public String usage;           //用法用量
	public String drugCount;       //药品数量
	public String isDecoction;     //是否代煎
	public List<DrugInfoNew> drugInfos;  //药品信息
	
	public TotalRecipe(String recTypeName){
		this.recTypeName = recTypeName;
		zhType = "";
		usage  = "内服，每日1剂，水煎煮400ml，早晚两次，空腹温服";
		// A string that nothing here ties to the size of drugInfos.
		drugCount = "0";
		isDecoction = "0";
		drugInfos = new ArrayList<>();
	}
	
}
