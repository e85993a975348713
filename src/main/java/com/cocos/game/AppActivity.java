package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's start: sets every helper going and forwards the lifecycle, activity results and
 * permission results to the helpers that need them.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SingularHelper reads the player id and the distinct id, so these two come first.
        AppHelper.init(this);
        ThinkingDataHelper.init(this);

        SingularHelper.init(this);
        SingularHelper.initSDK();

        GoogleAdHelper.init(this);
        GoogleAdHelper.onCreate();

        GoogleLoginHelper.init(this);
        GoogleLoginHelper.onCreate();

        GooglePayHelper.init(this);
        GooglePayHelper.onCreate();

        TapDBHelper.init(this);
        TapDBHelper.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GooglePayHelper.onResume();
        TapDBHelper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TapDBHelper.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TapDBHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
