/*
 * Shows a screen whose single button, each time it is tapped, starts MediaPlayerService with a
 * play-pause action string.
 */
package com.mibenix.musicdownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Play extends Activity {

    private Button launchButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);


        launchButton = findViewById(R.id.launch_notification);


        launchButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){

                // startService delivers this intent to MediaPlayerService's onStartCommand,
                // creating the service first if it is not running.
                Intent playIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
                playIntent.setAction("action_notification_play_pause");
                startService(playIntent);

            }
        });


    }

}
