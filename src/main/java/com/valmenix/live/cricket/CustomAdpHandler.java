package com.valmenix.live.cricket;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

// The channel grid's adapter: one cell per channel name.
public class CustomAdpHandler extends ArrayAdapter<String> {
    /**
     * Shows each name as the text of the platform's one-line list row.
     */
    public CustomAdpHandler(Context context, List<String> names) {
        super(context, android.R.layout.simple_list_item_1, names);
    }
}
