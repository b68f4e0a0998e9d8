/*
 * Serializable prescription record with upper-case field names: id, type name, diagnosis type,
 * date, dosage, decoction flag, usage, diagnosis id, fee, doctor id and a list of drugs. Every
 * value except the drug list is a string, and accessors only store and return.
 */
package com.belnelia.docstudiopatient.model;

import java.io.Serializable;
import java.util.List;

public class RecipeDetail implements Serializable {

	private String RECID; // 处方ID
	private String RECTYPENAME; // 处方名称
	private String DIAGNOSISTYPE; // 中西药辨证论治
	private String RECDATE; // 开出时间
	private String DOSAGE;// 剂量
	/**
	 * Flag kept as a string; no allowed values are enforced here.
	 */
	private String ISDECOCTION; // 是否需要代煎
	/**
	 * Serializing the record also requires the list and each DrugInfo in it to be serializable.
	 */
	private List<DrugInfo> DRUGINFO; // 处方中药物集合
	private String USAGE;// 用法用量
	private String DIAGID;
	/**
	 * Fee kept as text; no numeric parsing or sum over the drugs happens here.
	 */
	private String TOTALFEE;
	private String DOCID;
	
	
	

	public void setTOTALFEE(String TOTALFEE)
	{
		this.TOTALFEE=TOTALFEE;
	}
	
	public String getTOTALFEE()
	{
		return TOTALFEE;
	}
	
	
	public void setDOCID(String DOCID)
	{
		this.DOCID=DOCID;
	}
	
	public String getDOCID()
	{
		return DOCID;
	}
	
	public void setRECDATE(String RECDATE)
	{
		this.RECDATE=RECDATE;
	}
	
	public String getRECDATE()
	{
		return RECDATE;
	}
	
	public void setRECTYPENAME(String RECTYPENAME)
	{
		this.RECTYPENAME=RECTYPENAME;
	}
	
	public String getRECTYPENAME()
	{
		return RECTYPENAME;
	}
	
	public void setDIAGNOSISTYPE(String DIAGNOSISTYPE)
	{
		this.DIAGNOSISTYPE=DIAGNOSISTYPE;
	}
	
	public String getDIAGNOSISTYPE()
	{
		return DIAGNOSISTYPE;
	}
	
	public void setDOSAGE(String DOSAGE)
	{
		this.DOSAGE=DOSAGE;
	}
	
	public String getDOSAGE()
	{
		return DOSAGE;
	}
	
	public  void setISDECOCTION(String ISDECOCTION)
	{
		this.ISDECOCTION=ISDECOCTION;
	}
	
	public String getISDECOCTION()
	{
		return ISDECOCTION;
	}
	public void setUSAGE(String USAGE)
	{
		this.USAGE=USAGE;
	}
	
	public String getUSAGE()
	{
		return USAGE;
	}
	
	public void setDIAGID(String DIAGID)
	{
		this.DIAGID=DIAGID;
	}
	
	public String getDIAGID()
	{
		return DIAGID;
	}
	
	public void setRECID(String RECID)
	{
		this.RECID=RECID;
	}
	
	public String getRECID()
	{
		return RECID;
	}
	
	public void setDRUGINFO(List<DrugInfo> DRUGINFO)
	{
		this.DRUGINFO=DRUGINFO;
	}
	
	public List<DrugInfo> getDRUGINFO()
	{
		return DRUGINFO;
	}
}
