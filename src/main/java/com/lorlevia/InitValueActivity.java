/*
 * Asks for one numeric setting, whose kind comes from the "In" intent extra. The prefix of that
 * value selects the title, and the Enter key events go to an ActivityKeyListener with code 1. The
 * soft keyboard opens with the screen.
 */
package com.lorlevia;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ActivityKeyListener;

public class InitValueActivity extends AppCompatActivity {

	public EditText valueEditor;

	/**
	 * Static, so the requested kind can be read without a reference to the activity; each new
	 * instance overwrites it.
	 */
	public static String initValue;

	/**
	 * Code 1 distinguishes this listener from the one EditActivity creates with code 0.
	 */
	public final ActivityKeyListener keyListener = new ActivityKeyListener(this, 1);

	@Override
	public final void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.layout_value);

		super.findViewById(R.id.id_init_value).setBackgroundColor(Color.BLACK);

		InitValueActivity.initValue = this.getIntent().getStringExtra("In");

		this.valueEditor = (EditText) this.findViewById(R.id.editValue);
		this.valueEditor.setBackgroundColor(Color.BLACK);
		this.valueEditor.setTextColor(Color.WHITE);

		// None of the ten prefixes begins another, so each value matches at most one title; any
		// other value, the empty string included, gets the level-difference prompt.
		super.setTitle((InitValueActivity.initValue.startsWith("OXY")) ? "Entrer le Taux Oxymètre en %" : (InitValueActivity.initValue.startsWith("ALT")) ? "Entrer l'Altitude en mètres [-500->15000]" : (InitValueActivity.initValue.startsWith("RES")) ? "Entrer la Résolution Spatiale en mètres"

				: (InitValueActivity.initValue.startsWith("SLP")) ? "Entrer le Seuil de Pente en millimètres" : (InitValueActivity.initValue.startsWith("PT")) ? "Entrer le Numéro de la Position" : (InitValueActivity.initValue.startsWith("SPD")) ? "Entrer la Vitesse en km/h" : (InitValueActivity.initValue.startsWith("HRS")) ? "Entrer un Seuil (bpm >= 220-âge)"

					: (InitValueActivity.initValue.startsWith("TIM")) ? "Entrer la Résolution Temporelle en Secondes" : (InitValueActivity.initValue.startsWith("SIL")) ? "Entrer la Référence Bruit" : (InitValueActivity.initValue.startsWith("REC")) ? "Entrer le Rythme Photo >= 60 Secondes" : "Entrer la Différence de Niveau");

		// SOFT_INPUT_STATE_VISIBLE opens the keyboard when the window gains focus, so the user can
		// type without first tapping the field.
		super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		this.valueEditor.setOnKeyListener(this.keyListener);

	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {

		this.getMenuInflater().inflate(R.menu.init_value, menu);

		return true;
	}
}
