/*
 * Reads the name, thumb and skin extras from the starting intent, shows the name as text and has
 * Picasso load the two pictures into their image views, looking each one up as a drawable resource
 * by its name.
 */
package com.synotra.mermaidskin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Shows the skin that SkinAdapter hands on: its name, thumb and skin pictures.
 */
public class PreView extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_view);

		((TextView)findViewById(R.id.previewName)).setText(getIntent().getStringExtra("name"));
		showDrawable(getIntent().getStringExtra("thumb"), (ImageView)findViewById(R.id.previewThumb));
		showDrawable(getIntent().getStringExtra("skin"), (ImageView)findViewById(R.id.previewSkin));
	}

	private void showDrawable(String name, ImageView view) {
		// A name with no matching drawable gives id 0, which Picasso's load rejects.
		Picasso.with(this)
			.load(getResources().getIdentifier(name, "drawable", getPackageName()))
			.into(view);
	}
}
