/*
 * Shows a grid of entries from three parallel resource arrays (class names, titles, icons) and
 * opens the one tapped. onCreate loads the arrays and attaches EntryAdapter, which binds each
 * row's title and icon by position. Each EntryHolder sends its clicks to openEntry with its
 * adapter position. openEntry looks the class up by name: an Activity subclass is started with an
 * intent, and any other class is created through its no-argument constructor and has
 * runIntent(Context) called on it by reflection.
 */
package com.ixlerel.dev648196.app837821;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The home screen: a grid of the entries in R.array.activity_000_classes. Tapping an entry starts
 * its activity, or calls runIntent(Context) on a store link.
 */
public class HomeActivity extends AppCompatActivity {

    private static final String TAG = "HomeActivity";

    private String[] classNames;
    private String[] titles;
    private int[] icons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        classNames = getResources().getStringArray(R.array.activity_000_classes);
        titles = getResources().getStringArray(R.array.activity_000_titles);
        // Icons are copied out as plain resource ids, with 0 for an entry that is not a resource,
        // so the TypedArray can be recycled straight away; recycle must come after the last
        // getResourceId.
        TypedArray iconArray = getResources().obtainTypedArray(R.array.activity_000_icons);
        icons = new int[iconArray.length()];
        for (int i = 0; i < icons.length; i++)
            icons[i] = iconArray.getResourceId(i, 0);
        iconArray.recycle();

        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new ColumnGridLayoutManager(this, getResources().getInteger(R.integer.home_columns)));
        recycler.setAdapter(new EntryAdapter());
    }

    /** Opens the entry at position. */
    void openEntry(int position) {
        try {
            Class<?> entryClass = Class.forName(classNames[position]);
            // The branch is chosen by type. For example, a name that resolves to an
            // AppCompatActivity subclass is started; a plain helper class goes through runIntent
            // instead.
            if (Activity.class.isAssignableFrom(entryClass))
                startActivity(new Intent(this, entryClass));
            else
                entryClass.getMethod("runIntent", Context.class).invoke(entryClass.newInstance(), this);
        } catch (ReflectiveOperationException e) {
            // A class that is not found, can't be created or whose runIntent throws is only
            // logged, and the grid stays as it was.
            Log.e(TAG, "Unable to open " + classNames[position], e);
        }
    }

    private class EntryAdapter extends RecyclerView.Adapter<EntryHolder> {
        @Override
        public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EntryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent, false));
        }

        @Override
        public void onBindViewHolder(EntryHolder holder, int position) {
            holder.title.setText(titles[position]);
            Glide.with(HomeActivity.this).load(icons[position]).into(holder.icon);
        }

        @Override
        public int getItemCount() {
            // The grid's length follows classNames, and titles and icons are read at the same
            // positions.
            return classNames.length;
        }
    }

    private class EntryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView title;

        EntryHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            openEntry(getAdapterPosition());
        }
    }
}
