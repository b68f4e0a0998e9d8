package com.belnelia.docstudiopatient.model;

import java.io.Serializable;

/**
 * 病历图片。type "0": a local file path; type "1": a path on the resource server.
 * The no-argument instance is the "add picture" placeholder of the picture grid.
 */
public class IllnessImg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	private String type;

	public IllnessImg() {
	}

	public IllnessImg(String path, String type) {
		this.path = path;
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}
}
