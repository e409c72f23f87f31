// Stand-in for crosswall's Android-Coverflow library (me.crosswall.lib.coverflow.CoverFlow), which
// no registry serves: only the builder members the app calls. It gives the pager a page
// transformer that shrinks the pages beside the centre one by the chosen scale.
package me.crosswall.lib.coverflow;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CoverFlow {

    private final ViewPager viewPager;
    private final float scaleValue;
    private final float pagerMargin;
    private final float spaceSize;

    private CoverFlow(Builder builder) {
        this.viewPager = builder.viewPager;
        this.scaleValue = builder.scaleValue;
        this.pagerMargin = builder.pagerMargin;
        this.spaceSize = builder.spaceSize;

        if (viewPager == null) {
            throw new IllegalArgumentException("CoverFlow needs a ViewPager: call with() first");
        }
        // A negative margin or space means "leave the pager's own".
        if (pagerMargin >= 0) {
            viewPager.setPageMargin((int) pagerMargin);
        }
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float distance = Math.min(1f, Math.abs(position));
                float scale = 1f - scaleValue * distance;
                page.setScaleX(scale);
                page.setScaleY(scale);
                if (spaceSize > 0) {
                    page.setTranslationX(-spaceSize * position);
                } else {
                    page.setTranslationX(0f);
                }
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public float getScale() {
        return scaleValue;
    }

    public static class Builder {
        private ViewPager viewPager;
        private float scaleValue;
        private float pagerMargin;
        private float spaceSize;

        public Builder with(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        public Builder scale(float scale) {
            this.scaleValue = scale;
            return this;
        }

        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public CoverFlow build() {
            return new CoverFlow(this);
        }
    }
}
