/*
 * Strategy for reading the device advertising id from a context.
 */
package com.pelvotix.tracking;

import android.content.Context;

public interface AdIdProvider {
	public abstract String fetchAdId(Context context);
}
