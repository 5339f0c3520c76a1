/*
 * Shows one block of HTML text under a title. The "TotypeId" extra picks the source. A value of 2
 * requests an FAQ entry by question and language id through ConnectServer, and onSuccessDeatil
 * renders it. Any other value renders the "Content" extra directly.
 */
package zalvotia.net.cn.arar.activity;

import zalvotia.net.cn.arar.NetData.FAQNetData;
import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.activity.base.ActivityBase;
import zalvotia.net.cn.arar.impl.FAQlistener;
import zalvotia.net.cn.arar.utils.ConnectServer;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class HtmlActivity extends ActivityBase implements FAQlistener {

    private int Type;
    private TextView faq_detail_tv;
    private String text;

    private TextView title;
    private ImageView back_iv;
    private int id;
    private int language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqdetail);
        // Defaults to 1 when absent, so a missing extra takes the local Content branch.
        Type = getIntent().getIntExtra("TotypeId", 1);
        faq_detail_tv = (TextView) findViewById(R.id.faq_detail_tv);
        title = (TextView) findViewById(R.id.tv_title_middle);
        back_iv= (ImageView) findViewById(R.id.ib_title_left_back);
        back_iv.setVisibility(View.VISIBLE);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (Type == 2) {
            // Both ids default to 1 when the intent lacks them.
            id = getIntent().getIntExtra("questionId", 1);
            language = getIntent().getIntExtra("languageId", 1);
            title.setText(getResources().getString(R.string.faq_title));
            ConnectServer.getFAQDetail(this, id, language, this);
        } else {
            title.setText(getResources().getString(R.string.recommend_title));
            // This branch does no network work; the caller's HTML string is rendered as given.
            text = getIntent().getStringExtra("Content");
            faq_detail_tv.setText(Html.fromHtml(text));
        }
    }

    @Override
    public void onSuccessDeatil(List<FAQNetData.Data> data) {
        // Only the first entry's content is shown. A null or empty list leaves the text view
        // unchanged.
        if (data != null && data.size() > 0) {
            faq_detail_tv.setText(Html.fromHtml(data.get(0).getFaqContent()));
        }
    }

    @Override
    public void onSuccess(List<FAQNetData.Data> data) {

    }

    @Override
    public void onfail() {

    }

}
