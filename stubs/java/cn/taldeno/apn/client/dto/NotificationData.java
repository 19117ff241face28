/*
 * Stand-in for the push client library (cn.taldeno.apn.client), which this project does not rebuild:
 * a pushed message as the library hands it to the app's notification activity.
 */
package cn.taldeno.apn.client.dto;

import java.io.Serializable;

/**
 * uri: the message's JSON text (type, subtype, id)
 */
public class NotificationData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String uri;

	public NotificationData(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}
}
