/*
 * Shows FAQ entries as an expandable list in which each entry is a group showing its title and has
 * exactly one child showing its content rendered from HTML. Both the group and its child resolve
 * to the same Data object at the group's position. setQuestionlist must supply a non-null list
 * before the list view asks for counts. The list is held by reference, so changes to it need a
 * data-change notification to show.
 */
package zalvotia.net.cn.arar.adapter;

import zalvotia.net.cn.arar.NetData.FAQNetData;
import zalvotia.net.cn.arar.R;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FAQExpandlistAdapter extends BaseExpandableListAdapter {

    private List<FAQNetData.Data> questionlist;
    private Context mContext;


    public FAQExpandlistAdapter(Context context) {
        this.mContext = context;
    }
    public void setQuestionlist(List<FAQNetData.Data> questionlist)
    {
        this.questionlist=questionlist;
    }

    @Override
    public int getGroupCount() {
        return questionlist.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every question has exactly one answer row, so the child position is always 0.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questionlist.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return questionlist.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // IDs are plain positions; the child ID is therefore always 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupItemViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new GroupItemViewHolder();
            // Inflating with a null parent means the layout root's own layout_ attributes are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.faq_question_item, null);
            mViewHolder.tv_faq_question= (TextView) convertView.findViewById(R.id.tv_faq_question);
            mViewHolder.iv_faq_point=(ImageView) convertView.findViewById(R.id.iv_faq_point);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (GroupItemViewHolder) convertView.getTag();
        }
        // Both branches set background, text colour and bullet image, so a recycled view never
        // keeps the other state's look.
        if(isExpanded){
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.app_theme));
            mViewHolder.tv_faq_question.setTextColor( mContext.getResources().getColor(R.color.white_theme));
            mViewHolder.iv_faq_point.setBackground(mContext.getResources().getDrawable(R.mipmap.faq_white_point));
        }else{
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white_theme));
            mViewHolder.tv_faq_question.setTextColor( mContext.getResources().getColor(R.color.faq_title_unfocused_color));
            mViewHolder.iv_faq_point.setBackground(mContext.getResources().getDrawable(R.mipmap.faq_black_point));
        }
        mViewHolder.tv_faq_question.setText(questionlist.get(groupPosition).getFaqTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GroupItemViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new GroupItemViewHolder();
            // Answer rows reuse the group holder type but fill only its text field; iv_faq_point
            // stays null here.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.faq_answer_item, null);
            mViewHolder.tv_faq_question= (TextView) convertView.findViewById(R.id.tv_faq_question);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (GroupItemViewHolder) convertView.getTag();
        }
        // Html.fromHtml turns the content's markup into styled text, so tags in the answer are
        // rendered rather than shown literally.
        mViewHolder.tv_faq_question.setText(Html.fromHtml(questionlist.get(groupPosition).getFaqContent()));
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows are shown for reading only and are not selectable.
        return false;
    }


    /**
     * Caches the row's views in the view tag so recycled rows skip findViewById.
     */
    private class GroupItemViewHolder {
        TextView tv_faq_question;

        ImageView iv_faq_point;
    }
}
