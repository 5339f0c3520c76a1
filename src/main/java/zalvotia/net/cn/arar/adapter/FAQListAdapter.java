/*
 * Lists FAQ titles in a RecyclerView and reports a tapped title to a listener as that entry's id.
 * setFaqlist must supply a list before the view counts items. setOnItemClickListen must be called
 * before any title is tapped, since the click handler calls it unconditionally.
 */
package zalvotia.net.cn.arar.adapter;

import zalvotia.net.cn.arar.NetData.FAQNetData;
import zalvotia.net.cn.arar.R;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FAQListAdapter extends RecyclerView.Adapter<ViewHolder> {
    private List<FAQNetData.Data> faqlist;
    private  Context context;
    private  OnItemClickListen onItemClickListen;
    public FAQListAdapter(Context context){
        this.context=context;
    }

    public  interface  OnItemClickListen{
        void onItemClick(int id);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View item= LayoutInflater.from(context).inflate(R.layout.adapter_faqlist,null);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Copied into a final local so the click handler can capture the position it was bound
        // with.
        final int position=i;
        viewHolder.setText(R.id.faq_adater_text,faqlist.get(i).getFaqTitle());
        viewHolder.getTextView(R.id.faq_adater_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the title text view is clickable; the id passed on comes from the data, not
                // the row position.
                onItemClickListen.onItemClick(faqlist.get(position).getId());
            }
        });
    }

    @Override
    public int getItemCount() {

        return faqlist.size();
    }

    public void setOnItemClickListen(OnItemClickListen onItemClickListen)
    {
        this.onItemClickListen=onItemClickListen;
    }
    public void setFaqlist(List<FAQNetData.Data> faqlist){
        this.faqlist=faqlist;
    }
}
