package com.velbevan.ezadsystem;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class AdMarketClickListener implements DialogInterface.OnClickListener {
	final AdExposer exposer;
	
	AdMarketClickListener(AdExposer exposer) {
		this.exposer = exposer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        try {
            String url = "market://details?id=" + exposer.context.getApplicationContext().getPackageName();
                     
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets startActivity work when exposer.context is not an Activity; NO_HISTORY
            // keeps the store page off the back stack once left.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NO_HISTORY);
                         
            exposer.context.startActivity(intent);
         
        } catch (Exception anfe) {
            Common.log(anfe);
        }
	}

}
