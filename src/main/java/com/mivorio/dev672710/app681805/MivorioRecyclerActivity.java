/*
 * Base for grid screens: after the theme is applied and setUpActivity inflates photo_index_main,
 * it finds the recycler and gives it a two-span ColumnGridLayoutManager.
 */
package com.mivorio.dev672710.app681805;

import android.os.Bundle;

/**
 * A screen whose content is a DetachingRecyclerView laid out by a ColumnGridLayoutManager, above
 * contentAdLayout.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {
    protected DetachingRecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpActivity();
        // findViewById finds the recycler only after setUpActivity has set the content view.
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, 2));
    }

    @Override
    protected void inflateContent() {
        setContentView(R.layout.photo_index_main);
    }
}
