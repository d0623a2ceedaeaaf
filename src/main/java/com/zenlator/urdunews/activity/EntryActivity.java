package com.zenlator.urdunews.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.zenlator.urdunews.R;
import com.zenlator.urdunews.fragment.EntryFragment;
import com.zenlator.urdunews.textToSpeech.TextToSpeechHandler;
import com.zenlator.urdunews.utils.UiUtils;

/**
 * The reader: hosts the EntryFragment that pages through the list the intent's data URI names
 * (an entry of that list: {@code <list uri>/<entry id>}).
 */
public class EntryActivity extends BaseActivity implements TextToSpeechHandler.TTSEvents {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the views are
        // inflated with the manifest theme.
        UiUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // After a configuration change the fragment restores its own list and page. The speech
        // notification opens this activity without data.
        if (savedInstanceState == null && getIntent().getData() != null) {
            // The fragment comes from the layout, so it can be found only after setContentView.
            EntryFragment entryFragment = (EntryFragment) getFragmentManager().findFragmentById(R.id.entry_fragment);
            entryFragment.loadEntries(getIntent().getData());
        }
    }

    /**
     * Called by EntryFragment after it has shown an entry. The fragment itself sets the title,
     * the icon, the menu and the read state, so nothing is left to do here.
     */
    public void onEntryShown() {
    }

    @Override
    public void onSpeechStarted() {
        // The engine may report from its own thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // progressBar is a static field of EntryFragment. INVISIBLE keeps its space in the
                // layout, so nothing shifts.
                EntryFragment.progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply finishes, returning to whichever screen below in the task opened the
            // reader.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
