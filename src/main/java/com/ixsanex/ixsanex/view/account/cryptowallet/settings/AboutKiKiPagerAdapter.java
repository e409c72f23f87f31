/*
 * Supplies the wallet intro pager with its pages, each inflated from one shared layout and filled
 * with an image and texts chosen by position. instantiateItem creates page views on demand, adds
 * them to the pager's container and returns each view as its own key object. That is why
 * isViewFromObject compares by identity and destroyItem removes the same object as a view.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;

public class AboutKiKiPagerAdapter extends PagerAdapter {

    public static final String LOG_TAG = "AboutKiKiPagerAdapter";

    /**
     * Fixed at construction. AboutKiKiKoinFragment passes 2.
     */
    private int pageCount;
    private Context mContext;

    AboutKiKiPagerAdapter(Context context, int count) {

        mContext = context;
        pageCount = count;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with a null parent means layout parameters on the XML root are not applied.
        // The view takes the container's defaults when it is added below.
        View layoutOnboading  = inflater.inflate(R.layout.cryptowallet_about_kikikoin_layout, null);

        ImageView imgKKK = (ImageView) layoutOnboading.findViewById(R.id.imgKKK);

        TextView lblTitle = (TextView) layoutOnboading.findViewById(R.id.lblKKKTitle);
        TextView lblContent = (TextView) layoutOnboading.findViewById(R.id.lblKKKContent);
        TextView lblContent2 = (TextView) layoutOnboading.findViewById(R.id.lblKKKContent2);

        // Only index 0 gets the first page's content. Every other index gets the second page's
        // image and texts and shows the extra content label. Drawables are resolved by name
        // through getIdentifier, which returns 0 if the name is not found.
        if(position == 0){

            // set image resource
            imgKKK.setImageResource(mContext.getResources().getIdentifier("logo_kik_white", "drawable", mContext.getPackageName()));

            // set text
            lblTitle.setText(GeneralUtil.fromHtml(mContext.getString(R.string.title_about_kkk)));
            lblContent.setText(GeneralUtil.fromHtml(mContext.getString(R.string.about_kkk_desc)));

            lblContent2.setVisibility(View.GONE);

        } else {

            // set image resource
            imgKKK.setImageResource(mContext.getResources().getIdentifier("logo_about_wallet", "drawable", mContext.getPackageName()));

            // set text
            lblTitle.setText(GeneralUtil.fromHtml(mContext.getString(R.string.intro2_title)));
            lblContent.setText(GeneralUtil.fromHtml(mContext.getString(R.string.intro2_content)));

            lblContent2.setVisibility(View.VISIBLE);
        }

        layoutOnboading.setId(position);

        // add to main page
        collection.addView(layoutOnboading);
        return layoutOnboading;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes the same view that instantiateItem added for this position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {

        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }
}
