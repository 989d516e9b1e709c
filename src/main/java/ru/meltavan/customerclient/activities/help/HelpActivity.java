/*
 * Shows the help screen, a toolbar with up navigation above a list of question-and-answer rows.
 * The rows come from two string arrays that are paired by index and handed to the help adapter.
 */
package ru.meltavan.customerclient.activities.help;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.BaseActivity;

public class HelpActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);
        Toolbar toolbar = findViewById(ru.meltavan.customer.komfortnoe.R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The action bar is configured only if the toolbar was installed as one.
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_faq);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Entry i of the headers goes with entry i of the contents; the adapter counts rows by
        // headers, so contents needs at least as many entries.
        CharSequence[] headers = getResources().getTextArray(R.array.HelpHeaders);
        CharSequence[] contents = getResources().getTextArray(R.array.HelpContents);

        RecyclerView recyclerView = findViewById(R.id.rv_help_items);
        recyclerView.setAdapter(new HelpAdapter(headers, contents));
    }

}
