/*
 * Shows photo paths or urls from the EXTRA_PHOTOS extra one per page with Glide, starting at
 * EXTRA_CURRENT_ITEM and titled as position over count. When EXTRA_SHOW_DELETE is set, a toolbar
 * action removes the current photo. The result is set at start and after each delete, so any exit
 * returns RESULT_OK with the remaining list under PhotoPicker.KEY_SELECTED_PHOTOS.
 */
package com.vellatra.enterprise.weight.photopicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vellatra.enterprise.R;

import java.util.ArrayList;

/**
 * Pages through photos, optionally deleting the current one; leaving returns the photos left
 * in "SELECTED_PHOTOS".
 */
public class PhotoPagerActivity extends AppCompatActivity {

    private ArrayList<String> mPhotos;
    private ViewPager mPager;
    private MenuItem mDeleteItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity_photo_pager);
        // A missing extra becomes an empty list, so the adapter and title code can rely on a list.
        mPhotos = getIntent().getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);
        if (mPhotos == null) {
            mPhotos = new ArrayList<>();
        }
        Toolbar toolbar = findViewById(R.id.toolbar_pager);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPager = findViewById(R.id.vpPager);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPhotos.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page object is its own ImageView, so the view is its key.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // Loading with the activity ties Glide's requests to its lifecycle.
                Glide.with(PhotoPagerActivity.this).load(mPhotos.get(position)).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position,
                                    @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Pages are rebuilt after a delete.
                return POSITION_NONE;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        mPager.setCurrentItem(getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0), false);
        // Sets the first title and an initial result, so leaving without deleting returns the list
        // unchanged.
        updateTitle();
        updateResult();
    }

    /**
     * Every way out (back key, toolbar, last photo deleted) returns the photos left.
     */
    private void updateResult() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(
                PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(mPhotos)));
    }

    private void updateTitle() {
        // The second of five photos shows "2/5"; an empty list shows no title.
        setTitle(mPhotos.isEmpty() ? "" : (mPager.getCurrentItem() + 1) + "/" + mPhotos.size());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete action is added only when the intent asks for it; otherwise mDeleteItem stays
        // null and never matches.
        if (getIntent().getBooleanExtra(PhotoPreview.EXTRA_SHOW_DELETE, false)) {
            mDeleteItem = menu.add("删除");
            mDeleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just finishes; the result is already set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item == mDeleteItem && !mPhotos.isEmpty()) {
            // Removes by the current page index: with photos a, b, c on page 2, b goes.
            mPhotos.remove(mPager.getCurrentItem());
            // Since getItemPosition returns POSITION_NONE, every page is rebuilt against the
            // shortened list.
            mPager.getAdapter().notifyDataSetChanged();
            updateResult();
            if (mPhotos.isEmpty()) {
                // Deleting the last photo closes the screen with an empty list as the result.
                finish();
            } else {
                updateTitle();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
