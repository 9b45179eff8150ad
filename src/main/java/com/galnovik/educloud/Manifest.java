/*
 * Declares the custom permission string used for JPush messages.
 */
package com.galnovik.educloud;

public  final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.galnovik.educloud.permission.JPUSH_MESSAGE";
	}

}
