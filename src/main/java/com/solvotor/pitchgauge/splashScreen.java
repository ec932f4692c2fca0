/*
 * Shows a full-screen splash layout without a title bar, then on a background thread waits about
 * half a second before launching the main view by its intent action.
 */
package com.solvotor.pitchgauge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class splashScreen extends Activity{


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        Thread thread =new Thread(){

            public void run(){
                try{
                    int length = 0;
                    // Five sleeps of 100 ms give roughly 500 ms in total.
                    while( length < 500)
                    {
                        sleep(100);
                        length+=100;
                    }
                    startActivity(new Intent("com.solvotor.pitchgauge.MAINVIEW"));

                }catch(InterruptedException e){
                    e.printStackTrace();
                }finally{
                    // Runs even after an interrupt, so the splash always closes.
                    finish();
                }
            }
        };
        thread.start();
    }

}
