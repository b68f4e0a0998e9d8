package com.belnelia.docstudiopatient.model;

import java.io.Serializable;

/**
 * One diagnosis in a patient's profile (PaintDetail.diagnosesArrayList); nothing reads its fields yet.
 */
public class PaintDiagnosesDetail implements Serializable {

	private static final long serialVersionUID = 1L;
}
