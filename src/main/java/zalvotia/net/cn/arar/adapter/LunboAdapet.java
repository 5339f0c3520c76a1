/*
 * Pages banner images for a ViewPager: each page is a new ImageView that Picasso loads from the
 * entry's goods photo, and tapping it hands the entry's rich text to the listener. Pages are
 * created and removed by the pager, and imageViews mirrors the set currently attached. setDataList
 * must be called before the pager asks for a count, and the listener must be set before any tap.
 */
package zalvotia.net.cn.arar.adapter;

import zalvotia.net.cn.arar.NetData.RecommendNetData;
import zalvotia.net.cn.arar.impl.OnItemClickListeren;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LunboAdapet extends PagerAdapter {
    private Context context;
    private List<RecommendNetData.Recommend> dataList;
    private OnItemClickListeren onItemClickListeren;

    public void setDataList(List<RecommendNetData.Recommend> dataList) {
        this.dataList = dataList;
    }

    private List<ImageView> imageViews;


    public LunboAdapet(Context context) {
        this.context = context;
        imageViews = new ArrayList<>();
    }

    @Override
    public int getCount() {

        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Each page object is its own ImageView, so identity comparison matches it.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final ImageView iv = new ImageView(context);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at creation, so the list must still hold that entry
                // when tapped.
                onItemClickListeren.onItemClick(dataList.get(position).getRichText());
            }
        });
        Picasso.with(context).load(dataList.get(position).getGoodsPhoto()).into(iv);
        container.addView(iv);
        imageViews.add(iv);
        return iv;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        imageViews.remove(object);
    }

    public void setOnItemClickListeren(OnItemClickListeren onItemClickListeren1) {
        onItemClickListeren = onItemClickListeren1;
    }


}
