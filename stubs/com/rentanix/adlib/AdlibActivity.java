// Stand-in for the Adlib SDK's AdlibActivity, the base activity EzAdlibActivity extends.
package com.rentanix.adlib;

import android.app.Activity;

public class AdlibActivity extends Activity {
}
