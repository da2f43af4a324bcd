package com.drarilor.mobile.firefly.preview.activity.mstar;

/**
 * Receives the camera's status text. Subclasses act on it in Update.
 */
public class CameraPeeker {

	public void Update(String status) {
	}
}
