package com.belnelia.docstudiopatient.model;

import java.io.Serializable;

/**
 * One diagnosis in a patient's profile (PaintDetail.diagnosesArrayList).
 */
public class PaintDiagnosesDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String diagnosesName;
	private String diagnosesTime;

	public String getDiagnosesName() {
		return diagnosesName;
	}

	public void setDiagnosesName(String diagnosesName) {
		this.diagnosesName = diagnosesName;
	}

	public String getDiagnosesTime() {
		return diagnosesTime;
	}

	public void setDiagnosesTime(String diagnosesTime) {
		this.diagnosesTime = diagnosesTime;
	}
}
