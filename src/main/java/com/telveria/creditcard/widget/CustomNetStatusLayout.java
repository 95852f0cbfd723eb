/*
 * Compound view for network error states. It inflates widget_net_status_layout into itself and
 * exposes setters for background color, message text, icon and a refresh button. The button keeps
 * its layout-defined visibility until setRefreshClick shows it with a listener or
 * setHideRefreshBtn removes it with GONE.
 */
package com.telveria.creditcard.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveria.creditcard.R;

/**
 * 自定义网络异常页面
 */

public class CustomNetStatusLayout extends LinearLayout {

    private View ll_net_status_root;
    private ImageView iv_net_status;
    private TextView tv_net_status;
    private Button btn_net_status;


    public CustomNetStatusLayout(Context context) {
        super(context);
        // Every constructor calls init, so the child views exist before any setter runs; the
        // setters dereference them without checks.
        init();
    }

    public CustomNetStatusLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomNetStatusLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated children to this layout and returns this
        // layout, so the lookups below search its children.
        View customNetStatusView = LayoutInflater.from(getContext()).inflate(R.layout.widget_net_status_layout, this);

        ll_net_status_root = customNetStatusView.findViewById(R.id.ll_net_status_root);
        iv_net_status = (ImageView) customNetStatusView.findViewById(R.id.iv_net_status);
        tv_net_status = (TextView) customNetStatusView.findViewById(R.id.tv_net_status);
        btn_net_status = (Button) customNetStatusView.findViewById(R.id.btn_net_status);
    }

    /**
     * Colors the inner root view rather than this layout, through an int overload beside
     * View.setBackground(Drawable).
     */
    public void setBackground(int color) {
        ll_net_status_root.setBackgroundColor(color);
    }

    public void setTextDes(String text) {
        tv_net_status.setText(text);
    }

    public void setStatusIcon(int id) {
        iv_net_status.setImageResource(id);
    }

    public void setRefreshClick(OnClickListener onClickListener) {
        btn_net_status.setVisibility(View.VISIBLE);
        btn_net_status.setOnClickListener(onClickListener);
    }
    public void setHideRefreshBtn( ) {
        btn_net_status.setVisibility(View.GONE);
    }
}
