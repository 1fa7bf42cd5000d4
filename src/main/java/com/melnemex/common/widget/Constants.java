/*
 * Namespace under which all custom widget attributes here are read from layout XML.
 */
package com.melnemex.common.widget;

public interface Constants {
	public static final String NAMESPACE = "http://www.melnemex.com/android/widgets";

}
