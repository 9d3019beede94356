/*
 * Shows five intro images in a JazzyViewPager with a cube transition. Tapping the last image, or
 * pressing back, either moves on or simply closes, depending on whether the launching intent
 * carried extras. With no extras it opens MainActivity with the news type and clears the "a1"
 * preference; with extras it only finishes.
 */
package com.cylatra.autonews.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DeviceUtil;
import com.cylatra.autonews.utils.ShareUtil;
import com.cylatra.autonews.view.JazzyViewPager.JazzyViewPager;
import com.cylatra.autonews.view.JazzyViewPager.OutlineContainer;

/**
 * 
 * 介绍页
 */

public class SpalshActivity extends FragmentActivity {
    private JazzyViewPager mJazzy;
    private int[] imgArray = { R.drawable.img_spalsh_01, R.drawable.img_spalsh_02, R.drawable.img_spalsh_03,
    		R.drawable.img_spalsh_04, R.drawable.img_spalsh_05 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spalsh);
        setupJazziness(JazzyViewPager.TransitionEffect.CubeOut);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a fade item plus one item for each name in the jazzy_effects array.
        menu.add("Toggle Fade");
        String[] effects = getResources().getStringArray(R.array.jazzy_effects);
        for (String effect : effects) {
            menu.add(effect);
        }
        return true;
    }

    private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
        mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager);
        mJazzy.setTransitionEffect(effect);
        mJazzy.setAdapter(new MainAdapter());
        mJazzy.setPageMargin(30);
    }

    private class MainAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getApplicationContext());
            // Position indexes imgArray directly, which relies on getCount returning the array
            // length.
            imageView.setBackgroundResource(imgArray[position]);
            imageView.setContentDescription(null);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Each page is a square whose side is the screen width taken from DeviceUtil.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtil.SCREEN_WIDTH,
            		DeviceUtil.SCREEN_WIDTH));
            // Only the last page gets a click handler, so earlier pages can only be swiped.
            if (position == imgArray.length - 1) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
	                    if (getIntent().getExtras() == null) {
	                            jumpToMain();
	                        } else {
	                            finish();
	                        }
	                    }
                });
            }
            container.addView(imageView, DeviceUtil.SCREEN_WIDTH,DeviceUtil.SCREEN_WIDTH);
            // Registering the page by position lets destroyItem find it again through
            // findViewFromObject.
            mJazzy.setObjectForPosition(imageView, position);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mJazzy.findViewFromObject(position));
        }

        @Override
        public int getCount() {
            return imgArray.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The pager may wrap a page in an OutlineContainer, so in that case the page object is
            // compared with the container's first child.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() runs first. Without extras, the user is then still sent on to
        // MainActivity.
        if (getIntent().getExtras() != null) {
            finish();
        } else {
            jumpToMain();
        }
    }

    /**
     * 跳转到到主页面
     */
    private void jumpToMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra(ConstantUtil.INTENT_FROM, MainActivity.TYPE_NEWS);
        startActivity(intent);
        ShareUtil.setBoolean("a1", false);
        finish();
    }
}
