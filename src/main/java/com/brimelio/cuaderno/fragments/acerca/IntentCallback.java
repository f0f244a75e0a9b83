/*
 * Host hook that the about-screen fragments use to launch their intents.
 */
package com.brimelio.cuaderno.fragments.acerca;

import android.content.Intent;

public interface IntentCallback
{
	void startIntent(Intent intent);
}
