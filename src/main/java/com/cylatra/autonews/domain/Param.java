package com.cylatra.autonews.domain;

import java.io.Serializable;

/**
 * One parameter or score row. From the car and compare parameters (1330, 1331, 2023): name, the
 * value of the first car, the second car's value (compare only) and, as paramName, the name of the
 * group it belongs to. From the ratings (1320, 1322): the item's label and its numeric score.
 */
public class Param implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String value;
	private String value2;
	private String paramName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}
}
