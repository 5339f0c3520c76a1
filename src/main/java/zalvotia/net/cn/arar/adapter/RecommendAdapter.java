/*
 * Fills a horizontal strip of recommendation cards, each with a Picasso-loaded goods photo and a
 * text of title and subtitle on two lines. Tapping the photo sends that item's rich text to the
 * listener. setList must be called before the view counts items, and the listener must be set
 * before any tap.
 */
package zalvotia.net.cn.arar.adapter;

import zalvotia.net.cn.arar.NetData.RecommendNetData;
import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.impl.OnItemClickListeren;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<ViewHolder> {
    private Context context;
    private List<RecommendNetData.Recommend> list;
    private OnItemClickListeren onItemClickListeren;
    public  RecommendAdapter(Context context){
        this.context=context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View item= LayoutInflater.from(context).inflate(R.layout.adapter_recommed,null);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final int position=i;
        Picasso.with(context).load(list.get(i).getGoodsPhoto()).into(viewHolder.getImageView(R.id.adapter_recommed_iv));
        // Title and subtitle share one text view, split by a newline; a null part shows as "null".
        viewHolder.setText(R.id.adapter_recommed_tv,list.get(i).getTitle()+"\n"+list.get(i).getSubTitle());
        // The listener is re-registered on each bind so a recycled card reports its current item.
        viewHolder.getImageView(R.id.adapter_recommed_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListeren.onItemClick(list.get(position).getRichText());
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setList(List<RecommendNetData.Recommend> list1){
        this.list=list1;
    }
    public void setOnItemClickListeren(OnItemClickListeren onItemClickListeren1){
        this.onItemClickListeren=onItemClickListeren1;
    }
}
