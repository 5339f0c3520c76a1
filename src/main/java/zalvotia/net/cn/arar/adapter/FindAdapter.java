/*
 * Builds a discovery screen as a RecyclerView whose rows are picked by each FindData's type: a
 * paging banner, a horizontal card strip, or a vertical text list. Each kind is backed by its own
 * nested adapter fed the row's recommend list. The same item click listener is handed to every
 * nested adapter, so it must be set before rows are bound. setLunbo advances the banner page and
 * relies on the ViewPager remembered from the last banner bind.
 */
package zalvotia.net.cn.arar.adapter;

import zalvotia.net.cn.arar.NetData.FindData;
import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.impl.OnItemClickListeren;
import zalvotia.net.cn.arar.utils.LogUtil;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FindAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Row type codes compared against FindData.getType; any value other than 1 or 2 gets the text
     * layout in onCreateViewHolder.
     */
    public static int LUNBOTU = 1;
    public static int VERTICAL = 3;
    public static int HORIZONTAL = 2;
    private List<FindData> list;
    private Context context;
    /**
     * The banner adapter is created once and kept for this adapter's lifetime; the other two
     * nested adapters are fetched from their RecyclerView on each bind.
     */
    private LunboAdapet lunboAdapet;
    private RecommendAdapter recommendAdapter;
    private RecyclerView hor_rl;
    private RecyclerView ver_rl;
    private ViewPager viewPager;
    private int postion;


    public FindAdapter(Context context) {
        this.context = context;
    }

    private TextAdapter textAdapter;

    public void setList(List<FindData> list) {
        this.list = list;
    }

    private OnItemClickListeren onItemClickListeren;

    @Override
    public int getItemViewType(int position) {
        // The data's type drives both the layout chosen and the branch taken when binding.
        return list.get(position).getType();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == LUNBOTU) {
            View item = LayoutInflater.from(context).inflate(R.layout.adapter_find_top, null);
            return new ViewHolder(item);
        } else if (viewType == HORIZONTAL) {
            View item = LayoutInflater.from(context).inflate(R.layout.adapter_find_horizontal, null);
            return new ViewHolder(item);
        } else {
            View item = LayoutInflater.from(context).inflate(R.layout.adapter_find_text, null);
            return new ViewHolder(item);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Reads getRecommendList().size() for every row, so each row needs a non-null recommend
        // list.
        LogUtil.i(list.get(i).getRecommendList().size() + "   " + list.get(i).getType());
        // Each list gets its own nested adapter on its first bind. Later binds only swap that
        // adapter's list and refresh it.
        if (list.get(i).getType() == VERTICAL) {
            ver_rl = (RecyclerView) viewHolder.getView(R.id.find_ver_rl);
            // A fresh LinearLayoutManager is set on every bind, replacing the previous one on the
            // reused RecyclerView.
            ver_rl.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            textAdapter = (TextAdapter) ver_rl.getAdapter();
            if (textAdapter == null) {
                textAdapter = new TextAdapter(context);
                textAdapter.setOnItemClickListeren(onItemClickListeren);
                textAdapter.setList(list.get(i).getRecommendList());
                ver_rl.setAdapter(textAdapter);
            } else {
                textAdapter.setList(list.get(i).getRecommendList());
                textAdapter.notifyDataSetChanged();
            }
        } else if (list.get(i).getType() == LUNBOTU) {
            viewPager = (ViewPager) viewHolder.getView(R.id.find_viewpager);
            if (lunboAdapet == null) {
                lunboAdapet = new LunboAdapet(context);
                lunboAdapet.setOnItemClickListeren(onItemClickListeren);
            }
            lunboAdapet.setDataList(list.get(i).getRecommendList());
            // Setting the adapter again on each bind makes the pager rebuild its pages from the
            // new list.
            viewPager.setAdapter(lunboAdapet);
        } else if (list.get(i).getType() == HORIZONTAL) {
            hor_rl = (RecyclerView) viewHolder.getView(R.id.find_hor_rl);
            hor_rl.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recommendAdapter = (RecommendAdapter) hor_rl.getAdapter();
            if (recommendAdapter == null) {
                recommendAdapter = new RecommendAdapter(context);
                recommendAdapter.setList(list.get(i).getRecommendList());
                recommendAdapter.setOnItemClickListeren(onItemClickListeren);
                hor_rl.setAdapter(recommendAdapter);
            } else {
                recommendAdapter.setList(list.get(i).getRecommendList());
                recommendAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Needs a banner row bound first so viewPager is set. Pages 0 to 2 step forward by one and any
     * page above 2 wraps to 0: from page 2 it moves to 3, from 3 it goes back to 0.
     */
    public void setLunbo() {
        postion = viewPager.getCurrentItem();
        if(postion>2){
            viewPager.setCurrentItem(0);
        }else{
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);}
    }

    public void setOnItemClickListeren(OnItemClickListeren onItemClickListeren1) {
        onItemClickListeren=onItemClickListeren1;
    }
}
