/*
 * Shows the logout layout with a full-screen status bar style, and its back arrow simply acts as
 * the system back action.
 */
package com.dormenix.kgparent.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dormenix.kgparent.R;

public class LogoutActivity extends AppCompatActivity {

    public static void startActivity(Context cxt) {
        Intent it = new Intent(cxt, LogoutActivity.class);
        cxt.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        // SDK levels above 22 also get a light status bar, which draws dark icons. Older levels
        // get only the layout flags.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // Clicking the back arrow calls onBackPressed, so it behaves the same as the system back
        // key.
        View backIV = findViewById(R.id.back_iv);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
