/*
 * AlertDialog whose body is the customer_dialog_view layout with a single message TextView. Every
 * constructor inflates that view and sets it as content, and onCreate sets the same view again.
 * setMessage writes straight to the inflated TextView.
 */
package com.dorrilor.android.customer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrilor.android.mdshc.R;

public class MyAlertDialog extends AlertDialog
{
    /**
     * Set by initView, so it is non-null after any constructor returns.
     */
    private TextView messageTv;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // AlertDialog's own layout has replaced the content set in the constructor; the same view
        // goes back, so a message set before show stays.
        setContentView(contentView);
    }

    public MyAlertDialog(Context context, int theme)
    {
        super(context, theme);
        initView();
    }

    /**
     * Each constructor calls this, so setMessage works on a dialog that has not yet been shown.
     */
    private void initView()
    {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.customer_dialog_view, null, false);
        messageTv = (TextView) contentView.findViewById(R.id.customer_dialog_view_msg);
        setContentView(contentView);
    }

    public void setMessage(final String text)
    {
        messageTv.setText(text);
    }

    public MyAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        initView();
    }

    public MyAlertDialog(Context context)
    {
        super(context);
        initView();
    }

}
