package com.ixvivel.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixvivel.game.about.LoginActivity;
import com.ixvivel.game.about.RegisterActivity;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.QuestionActivity;
import com.miracletek.game.R;

import app.crosshair.settings.EnableClickListener;

/**
 * The launcher: the device page (DeviceFragment, in the layout) and the ways to the login, the
 * register screen, the floating window and the FAQ. The app's dialogs (InputClient.activity) are shown on it.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initToolbar();
		InputClient.getInstance().activity = this;
		findViewById(R.id.main_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			}
		});
		findViewById(R.id.main_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, RegisterActivity.class));
			}
		});
		findViewById(R.id.main_float).setOnClickListener(new EnableClickListener());
		findViewById(R.id.main_question).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, QuestionActivity.class));
			}
		});
	}

	@Override
	protected void onDestroy() {
		InputClient client = InputClient.getInstance();
		if (client.activity == this) {
			client.activity = null;
		}
		super.onDestroy();
	}
}
