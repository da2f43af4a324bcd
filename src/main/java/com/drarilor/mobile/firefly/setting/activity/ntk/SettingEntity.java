package com.drarilor.mobile.firefly.setting.activity.ntk;

/**
 * One row of the settings list: the camera command it changes (null for a section header), the
 * row name, the current value shown, and whether the row shows a toggle instead of a value.
 */
public class SettingEntity {

	private String cmd;
	private String name;
	private String result;
	private boolean btn;

	public SettingEntity(String cmd, String name, String result, boolean btn) {
		this.cmd = cmd;
		this.name = name;
		this.result = result;
		this.btn = btn;
	}

	public String getCmd() {
		return cmd;
	}

	public String getName() {
		return name;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public boolean isBtn() {
		return btn;
	}

}
