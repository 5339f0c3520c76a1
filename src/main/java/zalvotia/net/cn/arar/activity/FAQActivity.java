/*
 * Lists FAQ entries. onCreate reads the language preference (default 1), sets up a vertical
 * RecyclerView and requests the list through ConnectServer.getFAQlist. The list arrives in
 * onSuccess and is handed to the adapter. Tapping an item opens HtmlActivity with the item's
 * position, the language and a type id of 2.
 */
package zalvotia.net.cn.arar.activity;

import zalvotia.net.cn.arar.NetData.FAQNetData;
import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.activity.base.ActivityBase;
import zalvotia.net.cn.arar.adapter.FAQListAdapter;
import zalvotia.net.cn.arar.impl.FAQlistener;
import zalvotia.net.cn.arar.utils.ConnectServer;
import zalvotia.net.cn.arar.utils.SPUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public class FAQActivity extends ActivityBase implements View.OnClickListener, FAQlistener {
    private RecyclerView faq_list_rlv;
    private FAQListAdapter faqListAdapter;
    private int language;
    /**
     * One Intent is reused for every tap; its extras are overwritten each time before it is
     * started.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setActivityTitle(this, R.mipmap.button_back, R.string.faq_title, 0);
        language = (int) SPUtils.get(this, "language", 1);
        initViews();
        ConnectServer.getFAQlist(this, language, this);
    }


    private void initViews() {
        findViewById(R.id.ib_title_left_back).setOnClickListener(this);
        faq_list_rlv = (RecyclerView) findViewById(R.id.faq_list_rlv);
        faq_list_rlv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_title_left_back)
            finish();
    }


    private void setData(List<FAQNetData.Data> faqlist) {
        // The adapter and its click listener are created only once; later results just replace the
        // list.
        if (faqListAdapter == null) {
            faqListAdapter = new FAQListAdapter(this);
            faqListAdapter.setOnItemClickListen(new FAQListAdapter.OnItemClickListen() {
                @Override
                public void onItemClick(int position) {
                    // The adapter position, not a field of the data, is what is sent as
                    // questionId.
                    starActivity(position);
                }
            });
        }
        faqListAdapter.setFaqlist(faqlist);
        // The adapter is set again on every call.
        faq_list_rlv.setAdapter(faqListAdapter);
    }

    private void starActivity(int questionId) {
        if (intent == null)
            intent = new Intent(this, HtmlActivity.class);
        intent.putExtra("questionId", questionId);
        intent.putExtra("languageId", language);
        intent.putExtra("TotypeId", 2);
        startActivity(intent);
    }

    @Override
    public void onSuccess(List<FAQNetData.Data> faqlist) {
        // The list is only shown once the RecyclerView has been bound.
        if (faq_list_rlv != null)
            setData(faqlist);
    }


    @Override
    public void onSuccessDeatil(List<FAQNetData.Data> faqlist) {

    }

    @Override
    public void onfail() {

    }
}
