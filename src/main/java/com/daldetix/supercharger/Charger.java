/*
 * Acts as a relay entry point. Its only effects are the service start, a conditional hand-off to
 * RamClearance and an immediate finish.
 */
package com.daldetix.supercharger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. Starts the overlay service, and opens RamClearance when the charger alert's
 * close-apps button sent "charger" = "checked". Shows nothing of its own.
 */
public class Charger extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, RamClearanceService.class));
		// Calling equals on the literal keeps a missing extra from throwing.
		if ("checked".equals(getIntent().getStringExtra("charger")))
			startActivity(new Intent(this, RamClearance.class));
		finish();
	}
}
