/*
 * Prompts for a line of text, whose key events go to an ActivityKeyListener with code 0. If the
 * "Text" extra is empty, the "M" extra picks the title: "X" asks for a track name, "G" for a group
 * name, anything else for free text. Otherwise the field is prefilled with "Text" after a
 * mode-dependent number of trailing characters is removed.
 */
package com.lorlevia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ActivityKeyListener;

public class EditActivity extends AppCompatActivity {

    public EditText editor;

    /**
     * Created with the instance, so the listener exists before onCreate attaches it to the editor.
     */
    public final ActivityKeyListener keyListener = new ActivityKeyListener(this, 0);

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.layout_edit);

        super.findViewById(R.id.edit_view).setBackgroundColor(Color.BLACK);

        this.editor = (EditText) this.findViewById(R.id.editNameFile);

        this.editor.setBackgroundColor(Color.BLACK);
        this.editor.setTextColor(Color.GREEN);

        this.editor.setOnKeyListener(this.keyListener);

        final Intent intent = this.getIntent();

        final String toShow = intent.getStringExtra("Text");

        final String mode = intent.getStringExtra("M");

        if (toShow.length() == 0)

            super.setTitle((mode.startsWith("X")) ? "Entrez le Nom du Trajet" : (mode.startsWith("G")) ? "Entrez le Nom du Groupe" : "Entrez le Texte");

        else
            this.editor.setText((mode.startsWith("N")) ? toShow.substring(0, toShow.length() - 11) : (mode.startsWith("O")) ?

                    toShow.substring(0, toShow.length() - 4) : (mode.startsWith("D")) ? toShow.substring(0, toShow.length() - 1) : toShow, TextView.BufferType.EDITABLE);

    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {

        this.getMenuInflater().inflate(R.menu.edit, menu);

        return true;
    }
}
