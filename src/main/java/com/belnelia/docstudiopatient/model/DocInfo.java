/*
 * Serializable bean for one doctor, holding id, name, department, position and portrait path as
 * strings, filled through setters and read through getters.
 */
package com.belnelia.docstudiopatient.model;

import java.io.Serializable;

/**
 * 医生信息, bound by fastjson from an entry of queryDocInfo.do (Http_getDocInfo_Event).
 */
public class DocInfo implements Serializable {

	/**
	 * The fixed serialization id lets stored or passed instances deserialize while fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The id stays text, as received, with no numeric conversion in this class.
	 */
	private String docId;
	private String docName;
	private String deptName;
	private String position;
	private String portait;

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPortait() {
		return portait;
	}

	public void setPortait(String portait) {
		this.portait = portait;
	}
}
