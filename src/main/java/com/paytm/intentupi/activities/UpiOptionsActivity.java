/*
 * Shows the installed apps that can open a payment deep link and launches the one the user taps.
 * onCreate reads the link and the amount from the starting intent's extras, sets up the toolbar
 * and list, then asks the package manager which activities can view the link's URI. Each match
 * becomes a model holding its resolve info, label and icon. The adapter reports taps by position,
 * and that position indexes the same list the adapter displays. Destroying the activity, however
 * it closes, notifies the listener held by the shared singleton.
 */
package com.paytm.intentupi.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.paytm.intentupi.R;
import com.paytm.intentupi.SingletonClass;
import com.paytm.intentupi.adapter.UpiOptionsAdapter;
import com.paytm.intentupi.callbacks.SetOnItemClickListener;
import com.paytm.intentupi.models.UpiOptionsModel;

import java.util.ArrayList;
import java.util.List;

public class UpiOptionsActivity extends AppCompatActivity
{
    private RecyclerView rvApps;
    /**
     * Filled once in getUpiAppsInstalled and handed to the adapter by reference, so a tapped row's
     * position indexes straight into it.
     */
    private ArrayList<UpiOptionsModel> upiOptionsModels;
    /**
     * Raw URI string from the "data" extra. It is used both to find handler apps and as the data
     * of the intent that launches the chosen app.
     */
    private String deepLink;
    private static final int UPI_TRANSACTION_RESULT_CODE = 10;

    public UpiOptionsActivity()
    {
        upiOptionsModels = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_options);
        rvApps = findViewById(R.id.rv_apps);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.paytm_intent_payment_options));
        deepLink = getIntent().getStringExtra("data");
        TextView txtAmount = findViewById(R.id.txtAmount);
        txtAmount.setText(getResources().getString(R.string.paytm_intent_amount, getIntent().getStringExtra("amount")));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvApps.setLayoutManager(linearLayoutManager);
        // Must come after deepLink is read and the layout manager is set, since the query parses
        // deepLink and the result fills rvApps.
        getUpiAppsInstalled();
    }


    private void getUpiAppsInstalled()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(deepLink));
        PackageManager packageManager = getPackageManager();
        // With flags 0 this returns every activity whose filter accepts a VIEW of this URI. An
        // empty result leaves the list empty.
        List<ResolveInfo> lstResolveInfo = packageManager.queryIntentActivities(intent, 0);

        for (ResolveInfo eachApp : lstResolveInfo)
        {
            // The Paytm app is always listed first
            if ("net.one97.paytm".equalsIgnoreCase(eachApp.activityInfo.packageName))
            {
                // Inserting at index 0 puts this package ahead of every app added so far and after
                // it. The package name comparison ignores case.
                upiOptionsModels.add(0, new UpiOptionsModel(eachApp, eachApp.loadLabel(getPackageManager()).toString(), eachApp.loadIcon(getPackageManager())));
            }
            else
            {
                upiOptionsModels.add(new UpiOptionsModel(eachApp, eachApp.loadLabel(getPackageManager()).toString(), eachApp.loadIcon(getPackageManager())));
            }
        }

        rvApps.setAdapter(new UpiOptionsAdapter(upiOptionsModels, new SetOnItemClickListener()
        {
            @Override
            public void onClick(View view, int position)
            {
                ActivityInfo activity = upiOptionsModels.get(position).getResolveInfo().activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                // Setting an explicit component delivers the deep link straight to the chosen
                // activity, with no chooser. The action here is MAIN with the launcher category,
                // not the VIEW action used in the query.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setData(Uri.parse(deepLink));
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setComponent(name);
                startActivity(i);
                // Finishing here leads to onDestroy, so completion is reported right after the
                // payment app is started, not when that app returns.
                finish();
            }
        }));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Runs on every destroy, including back or up navigation with no app chosen. It requires
        // that a listener was registered on the singleton beforehand.
        SingletonClass.getInstance().getListener().onTransactionComplete();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Up navigation simply closes this screen instead of moving to a parent activity.
        finish();
        return true;
    }
}
