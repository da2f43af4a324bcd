package com.drarilor.mobile.firefly.preview.activity.ntk;

/**
 * One row of the version list: its text and its row type (ListViewVesionAdapter.VALUE_TIME_TIP or
 * VALUE_LEFT_TEXT).
 */
public class Message {

	private String value;
	private int type;

	public String getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

}
