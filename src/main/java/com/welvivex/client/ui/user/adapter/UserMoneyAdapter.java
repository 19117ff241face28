/*
 * Renders money records in one of two row forms, using a single item layout that contains both a
 * cash-withdrawal section and a general record section. The type field picks which section is
 * visible and which fields are filled in. Views are looked up once per inflated row and kept in a
 * tag holder for reuse.
 */
package com.welvivex.client.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.welvivex.client.R;
import com.welvivex.client.model.Money;

public class UserMoneyAdapter extends BaseCacheListAdapter<Money> {
    private LayoutInflater inflater;
    /**
     * These values are local tab ids used by the activity; they are not the codes sent to the
     * server.
     */
    public static final int TYPE_ALL=1;
    public static final int TYPE_UN_DONE=2;
    public static final int TYPE_CASH=3;
    private int type=TYPE_ALL;
    public UserMoneyAdapter(Context context) {
        super(context);
        inflater=LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null){
            // The row is inflated with no parent, so layout parameters are not taken from the
            // list.
            convertView=inflater.inflate(R.layout.item_user_money, null);
            holder=new ViewHolder();
            holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
            holder.layout_money=convertView.findViewById(R.id.layout_money);
            holder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
            holder.tv_money=(TextView)convertView.findViewById(R.id.tv_money);
            holder.tv_status_str=(TextView)convertView.findViewById(R.id.tv_status_str);
            holder.tv_cash_money=(TextView)convertView.findViewById(R.id.tv_cash_money);
            holder.tv_account=(TextView)convertView.findViewById(R.id.tv_account);
            holder.tv_bankname=(TextView)convertView.findViewById(R.id.tv_bankname);
            holder.tv_status=(TextView)convertView.findViewById(R.id.tv_status);
            holder.layout_cash_money=convertView.findViewById(R.id.layout_cash_money);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        Money money=getItem(position);
        // In cash rows, the title shows the add time when status is 1 and the bank time otherwise.
        // The status label shows the first literal only when status is 3, and the second literal
        // for every other status.
        if(type==TYPE_CASH){
            String timetStr="提现时间:"+money.getBanktime();
            if(money.getStatus()==1){
                timetStr="申请时间:"+money.getAddtime();
            }
            holder.tv_title.setText(timetStr);
            holder.tv_cash_money.setText(money.getNum()+"元");
            holder.tv_account.setText("银行卡号:"+money.getBanknumber());
            holder.tv_bankname.setText(money.getDepositname());
            holder.tv_status.setText(money.getStatus()==3?"完成":"处理中");
            // Both sections are set explicitly in every branch, because a recycled row may last
            // have been drawn in the other form.
            holder.tv_status_str.setVisibility(View.GONE);
            holder.layout_money.setVisibility(View.GONE);
            holder.layout_cash_money.setVisibility(View.VISIBLE);
        }else{
            holder.tv_title.setText("处理时间:"+money.getAddtime());
            holder.tv_status_str.setText(money.getStatus_str());
            // A status of 1 colours the status text red, and any other value colours it cyan.
            if(1==money.getStatus()){
                holder.tv_status_str.setTextColor(inflater.getContext().getResources().getColor(R.color.red));
            }else{
                holder.tv_status_str.setTextColor(inflater.getContext().getResources().getColor(R.color.cyan));
            }
            holder.tv_content.setText(money.getDesc());
            holder.tv_money.setText(money.getNum()+"元");
            holder.tv_status_str.setVisibility(View.VISIBLE);
            holder.layout_money.setVisibility(View.VISIBLE);
            holder.layout_cash_money.setVisibility(View.GONE);
        }
        return convertView;
    }

    public int getType() {
        return type;
    }

    /**
     * This only stores the value and does not redraw the list; the activity reloads data straight
     * after calling it.
     */
    public void setType(int type) {
        this.type = type;
    }

    class ViewHolder{
        TextView tv_title,tv_content,tv_money,tv_status_str,tv_cash_money,tv_account,tv_bankname,tv_status;
        View layout_cash_money;
        View layout_money;
    }
}
