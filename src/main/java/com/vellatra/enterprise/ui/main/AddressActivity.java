/*
 * Lists the entries of a string-array resource and returns the tapped one; the caller receives it
 * in onActivityResult only if it started this screen for a result.
 */
package com.vellatra.enterprise.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;

/**
 * 选择城市, 以 "city" 返回
 */
public class AddressActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar_address);
        ListView listView = findViewById(R.id.lvAddress);
        setSupportActionBar(toolbar);
        // The back arrow finishes without calling setResult, so the caller gets RESULT_CANCELED
        // and no data.
        toolbar.setNavigationOnClickListener(v -> finish());
        // The same array backs both the list and the returned value, so the clicked position
        // indexes it directly.
        CharSequence[] cities = getResources().getTextArray(R.array.countries);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cities));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            // toString turns a possibly styled CharSequence into plain text for the extra.
            intent.putExtra("city", cities[position].toString());
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_address;
    }
}
