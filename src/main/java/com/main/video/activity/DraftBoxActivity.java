/*
 * Shows the draft box as swipeable pages under a tab strip. TitlePagerAdapter makes one page for
 * each entry in the draftbox_titles string array and creates a new DraftFragment for every
 * position, so pages differ only by their titles. The tab strip is bound after the adapter is set,
 * so it can read the page count and titles. The back button closes the screen.
 */
package com.main.video.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.main.video.anim.CustomPageTransformer;
import com.main.video.material.DraftFragment;
import com.main.video.tool.PagerSlidingTabStrip;
import com.videoshow.editor.videoslide.R;

/**
 * @Description: 我的草稿箱页面
 **/
public class DraftBoxActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TitlePagerAdapter pagerAdapter;
    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_box);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_draft_box);
        viewPager = (ViewPager) findViewById(R.id.viewpager_draft_box);
        initPager();
        initData();
        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DraftBoxActivity.this.finish();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void initPager() {
        viewPager.setOnPageChangeListener(this);
        pagerAdapter = new TitlePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page alive on each side of the current one; FragmentStatePagerAdapter saves
        // and destroys the fragments outside that range.
        viewPager.setOffscreenPageLimit(1);
        // Passing true draws the pages in reverse order while the transformer animates them.
        viewPager.setPageTransformer(true, new CustomPageTransformer());
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    private void initData() {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class TitlePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Read when the adapter is constructed, from the outer activity's resources, so the
         * adapter must be created after the activity is attached, as it is in onCreate.
         */
        private String[] titles = getResources().getStringArray(R.array.draftbox_titles);

        public TitlePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The position is ignored; each page gets a fresh DraftFragment with no arguments.
            return new DraftFragment();
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
