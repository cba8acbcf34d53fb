/*
 * Fills a two-line list of question and answer pairs from the shared GameConfig.hotQuestions
 * array, once when the screen opens and again each time the download callback fires. A download
 * starts only while GameConfig.active is false, and the screen hands it refreshCallback through
 * GameConfig.hotQuestionCallback. onDestroy takes the callback back only while it is still this
 * screen's.
 */
package com.ixvivel.game.device;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.floatview.GameConfig;
import com.miracletek.game.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FAQ screen: lists the hot questions with their answers. It shows the cached list at once and
 * refreshes it from the server through GameConfig.HotQuestionTask.
 */
public class QuestionActivity extends BaseActivity {

	/**
	 * Passed as the only address given to the download task.
	 */
	public static final String HOT_QUESTION_URL = "https://www.maker.example/game/res/hotquestion.json";

	public final ArrayList<HashMap<String, String>> items = new ArrayList<>();
	public SimpleAdapter adapter;

	/**
	 * Ignores id and result: the shared array is read again whether the download worked or not.
	 */
	public final GameConfig.Callback refreshCallback = new GameConfig.Callback() {
		@Override
		public void onResult(String id, boolean result) {
			showQuestions();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		initToolbar();
		setTitle(R.string.question_title);
		setNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ListView list = findViewById(R.id.question_list);
		list.setEmptyView(findViewById(R.id.question_empty));
		// The "question" and "answer" keys of each map fill text1 and text2 of the built-in
		// two-line row.
		adapter = new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
				new String[]{"question", "answer"}, new int[]{android.R.id.text1, android.R.id.text2});
		list.setAdapter(adapter);
		// Shows the cached questions before any download; while the array is null the list stays
		// empty and the empty view shows.
		showQuestions();

		// One download at a time; the task clears the flag before it calls back.
		GameConfig config = GameConfig.getInstance();
		if (!config.active) {
			config.active = true;
			config.hotQuestionCallback = refreshCallback;
			new GameConfig.HotQuestionTask(this, config).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[]{HOT_QUESTION_URL});
		}
	}

	@Override
	protected void onDestroy() {
		GameConfig config = GameConfig.getInstance();
		// Clears the callback only if it is still this screen's, so one set by a newer instance
		// stays in place.
		if (config.hotQuestionCallback == refreshCallback) {
			config.hotQuestionCallback = null;
		}
		super.onDestroy();
	}

	public final void showQuestions() {
		// Rebuilt from scratch, so a refresh replaces the rows instead of appending them.
		items.clear();
		GameConfig.HotQuestion[] questions = GameConfig.getInstance().hotQuestions;
		if (questions != null) {
			for (GameConfig.HotQuestion q : questions) {
				HashMap<String, String> item = new HashMap<>();
				item.put("question", q.question);
				item.put("answer", q.answer);
				items.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
