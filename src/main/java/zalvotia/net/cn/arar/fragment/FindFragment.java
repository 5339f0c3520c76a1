/*
 * Fills a vertical RecyclerView with up to three recommendation sections, fetched by chained
 * ConnectServer.getRecommendfind calls that each start from the previous RecommendListener
 * callback. creatdata starts the chain with argument 1, but only while the list is empty, the
 * RecyclerView exists and no request is pending. onSuccessLunbo puts a LUNBOTU section at index 0,
 * asks with argument 2, and builds and attaches the adapter. onSuccessRecommend puts a HORIZONTAL
 * section at index 1 and asks with 3. onSuccessText puts a VERTICAL section at index 2 and starts
 * a timer that calls setLunbo every 5 seconds; visible() restarts the timer, and inVisible and
 * onDestroy stop it.
 */
package zalvotia.net.cn.arar.fragment;

import zalvotia.net.cn.arar.NetData.FindData;
import zalvotia.net.cn.arar.NetData.RecommendNetData;
import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.activity.HtmlActivity;
import zalvotia.net.cn.arar.activity.base.MyFragment;
import zalvotia.net.cn.arar.adapter.FindAdapter;
import zalvotia.net.cn.arar.impl.OnItemClickListeren;
import zalvotia.net.cn.arar.impl.RecommendListener;
import zalvotia.net.cn.arar.utils.ConnectServer;
import zalvotia.net.cn.arar.utils.LogUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends MyFragment implements RecommendListener{
    private RecyclerView rl;
    private Handler handler = new Handler();
    private View view;
    private Intent intent;
    private List<FindData> findDatalist;
    private FindAdapter findAdapter;
    /** True from the first request until its reply, so a second chain is not started meanwhile. */
    private boolean requesting;
    /**
     * Self-rescheduling tick: it removes its pending copies before posting itself again, then
     * advances the carousel and schedules the next run 5 seconds later.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (findAdapter!=null){
                findAdapter.setLunbo();
            }
            handler.removeCallbacks(this);
            handler.postDelayed(this, 5000);
        }
    };
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused, but the list is replaced below on each creation,
        // so creatdata sees it empty and fetches again.
        if (view==null){
            view = inflater.inflate(R.layout.frag_find,null);
        }
        rl = view.findViewById(R.id.find_rl);
        rl.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        findDatalist = new ArrayList<>();
        creatdata();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    protected void visible() {
        LogUtil.i("visible");
        creatdata();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable,5000);

    }

    @Override
    protected void inVisible() {
        LogUtil.i("invisible");
        handler.removeCallbacks(runnable);

    }

    public void  creatdata(){
        // Example: visible() after a completed chain finds three sections and does nothing; after
        // a failed first request the list is still empty and requesting is false, so it retries.
        if (findDatalist.size()==0&&rl!=null&&!requesting){
            requesting = true;
            ConnectServer.getRecommendfind(getContext(),1,this);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i("onResume");
    }



    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i("onstop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onSuccessRecommend(List<RecommendNetData.Recommend> recommends) {
        ConnectServer.getRecommendfind(getContext(),3,this);
        FindData findData2 = new FindData();
        findData2.setType(FindAdapter.HORIZONTAL);
        findData2.setRecommendList(recommends);
        // Keeps the carousel first: a list holding [LUNBOTU] becomes [LUNBOTU, HORIZONTAL]; an
        // empty list simply gets the section appended.
        if (findDatalist.size()>=1){
            findDatalist.add(1,findData2);
        }else {
            findDatalist.add(findData2);
        }
        if (rl!=null&&findAdapter!=null){
            findAdapter.setList(findDatalist);
            findAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccessLunbo(List<RecommendNetData.Recommend> recommends) {
        // Cleared when the first reply arrives, because the rest of the chain runs from callbacks
        // without passing through creatdata.
        requesting = false;
        ConnectServer.getRecommendfind(getContext(),2,this);
        FindData findDatal = new FindData();
        findDatal.setType(FindAdapter.LUNBOTU);
        findDatal.setRecommendList(recommends);
        findDatalist.add(0,findDatal);
        // The adapter and its click handler that opens HtmlActivity are created only once; later
        // chains reuse them.
        if (findAdapter==null){
            findAdapter = new FindAdapter(getContext());
            findAdapter.setOnItemClickListeren(new OnItemClickListeren() {
                @Override
                public void onItemClick(String richText) {
                    starActivity(richText);

                }
            });
            findAdapter.setList(findDatalist);
        }
        rl.setAdapter(findAdapter);
    }

    @Override
    public void onSuccessText(List<RecommendNetData.Recommend> recommends) {
        FindData findData1 = new FindData();
        findData1.setType(FindAdapter.VERTICAL);
        findData1.setRecommendList(recommends);
        // Index 2 follows the carousel and horizontal sections when both exist; with fewer
        // sections this one is appended.
        if (findDatalist.size()>=2) {
            findDatalist.add(2, findData1);
        }else {
            findDatalist.add(findData1);
        }
        if (rl!=null&&findAdapter!=null){
            findAdapter.setList(findDatalist);
            findAdapter.notifyDataSetChanged();
        }
        handler.postDelayed(runnable,5000);
    }

    /**
     * One Intent is kept and its extras are overwritten on each click, so it carries the content
     * of the last click.
     */
    private void starActivity(String url) {
        if (intent==null)
            intent = new Intent(getActivity(), HtmlActivity.class);
        intent.putExtra("TotypeId",1);
        intent.putExtra("Content",url);
        startActivity(intent);
    }

    @Override
    public void onFail() {
        // Clearing the flag lets the next creatdata call start a new chain, provided the list is
        // still empty.
        requesting = false;
    }
}
