/*
 * Keeps one adapter over the saved numbers as the working copy: the list, the add button and item
 * taps all change the adapter, and every change rewrites the whole saved set from it.
 */
package com.zaldavo.batteryplus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.HashSet;

/**
 * The numbers the thief alarm texts: add one with the button, tap a listed one to remove it.
 */
public class AddRemoveNumber extends Activity {

	private AppHelper settings;

	private ArrayAdapter<String> numbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_remove_number);
		settings = new AppHelper(this);

		// getPhoneNumbers returns a fresh list, so the adapter owns its copy and edits reach
		// storage only through saveNumbers.
		numbers = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, settings.getPhoneNumbers());
		ListView list = (ListView) findViewById(R.id.numberList);
		list.setAdapter(numbers);
		list.setOnItemClickListener((parent, view, position, id) -> {
			numbers.remove(numbers.getItem(position));
			saveNumbers();
		});
	}

	public void onAddNumber(View v) {
		EditText field = (EditText) findViewById(R.id.number);
		String number = field.getText().toString().trim();
		if (number.equals("")) {
			Toast.makeText(this, "Please enter a number", Toast.LENGTH_SHORT).show();
			return;
		}
		numbers.add(number);
		field.setText("");
		saveNumbers();
	}

	// Saved where AppHelper.getPhoneNumbers reads them.
	private void saveNumbers() {
		HashSet<String> saved = new HashSet<String>();
		for (int i = 0; i < numbers.getCount(); i++) {
			saved.add(numbers.getItem(i));
		}
		// Because a set is stored, a number added twice is kept once and shows once after the
		// screen reopens; commit writes synchronously before returning.
		settings.prefsEditor.putStringSet("phoneNumbers", saved).commit();
	}
}
