/*
 * Fills a vertical list of recommendation rows, each showing a title, a Picasso-loaded goods photo
 * and a subtitle; tapping the photo hands that item's rich text to the listener. setList must
 * supply a list before the view counts items. The listener must be set before any tap, since the
 * handler calls it without a check.
 */
package zalvotia.net.cn.arar.adapter;

import zalvotia.net.cn.arar.NetData.RecommendNetData;
import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.impl.OnItemClickListeren;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.List;

public class TextAdapter extends RecyclerView.Adapter<ViewHolder> {
    private List<RecommendNetData.Recommend> list;
    private OnItemClickListeren onItemClickListeren;
    private Context context;

    public TextAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // LinearLayout.inflate is the inherited View.inflate; with a null parent the layout root's
        // own layout_ attributes are not applied.
        View item = LinearLayout.inflate(context, R.layout.adapter_find_vertical, null);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Captured as final so the click handler reports the item this row was bound to.
        final int position = i;
        viewHolder.setText(R.id.find_title, list.get(i).getTitle());
        Picasso.with(context).load(list.get(i).getGoodsPhoto()).into(viewHolder.getImageView(R.id.find_img));
        viewHolder.setText(R.id.find_content, list.get(i).getSubTitle());
        viewHolder.getImageView(R.id.find_img).setOnClickListener(new View.OnClickListener() {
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

    public void setList(List<RecommendNetData.Recommend> list) {
        this.list = list;
    }

    public void setOnItemClickListeren(OnItemClickListeren onItemClickListeren1) {
        onItemClickListeren = onItemClickListeren1;
    }
}
