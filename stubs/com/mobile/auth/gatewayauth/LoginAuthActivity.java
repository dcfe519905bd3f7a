// Stands in for Alibaba number-auth's auth-page Activity (one-click login): a plain Activity.
package com.mobile.auth.gatewayauth;

import android.app.Activity;

public class LoginAuthActivity extends Activity {
}
