/*
 * Shows a single out-of-order message whose text comes from the OutOfOrderMessage app label. The
 * activity registers itself with the IPRecode application on creation.
 */
package com.alvara.ticketvalidation.activities;

import android.os.Bundle;

import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.classes.IPRecodeApplication;
import com.alvara.ticketvalidation.classes.TVSActivity;
import com.alvara.ticketvalidation.classes.TVSLabel;

public class OutOfOrderActivity extends TVSActivity {

    TVSLabel tvOutOfOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_of_order);
        // The layout is set before initViews so that tvOutOfOrder is found.
        initViews();

        ((IPRecodeApplication)app).setOutOfOrderActivity(this);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvOutOfOrder = findViewById(R.id.tv_out_of_order);
    }

    @Override
    public void setAppLabels() {
        super.setAppLabels();
        // Null-checked because labels may be applied before the view is bound.
        if(tvOutOfOrder != null) {
            tvOutOfOrder.setText(app.getAppLabel("OutOfOrderMessage"));
        }
    }

}
