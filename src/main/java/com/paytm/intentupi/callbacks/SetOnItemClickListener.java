package com.paytm.intentupi.callbacks;

import android.view.View;

/**
 * A tap on a row of a list, with the row's view and its position.
 */
public interface SetOnItemClickListener
{
    void onClick(View view, int position);
}
