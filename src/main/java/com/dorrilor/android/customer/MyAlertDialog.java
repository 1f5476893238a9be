package com.dorrilor.android.customer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrilor.android.mdshc.R;

/**
 * AlertDialog whose content is customer_dialog_view; setMessage writes into that layout's own
 * TextView.
 */
public class MyAlertDialog extends AlertDialog
{
    private TextView messageTv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Inflates the layout again and replaces the content, so messageTv then refers to the view
        // created here.
        initView();
    }

    public MyAlertDialog(Context context, int theme)
    {
        super(context, theme);
        initView();
    }

    private void initView()
    {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.customer_dialog_view, null, false);
        messageTv = (TextView) v.findViewById(R.id.customer_dialog_view_msg);
        setContentView(v);
    }

    public void setMessage(final String text)
    {
        messageTv.setText(text);
    }

    /**
     * Does not call initView, so messageTv stays null until onCreate runs.
     */
    public MyAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    public MyAlertDialog(Context context)
    {
        super(context);
        initView();
    }

}
