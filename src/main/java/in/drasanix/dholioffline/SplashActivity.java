/*
 * Shows the splash layout, then a background thread waits 600 ms and starts MainActivity. The
 * finally block closes the splash even when the wait or start throws, so going back from the main
 * screen does not return to it.
 */
package in.drasanix.dholioffline;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(600);

                    Intent splashScreenIntent = new Intent(getBaseContext(),MainActivity.class);
                    startActivity(splashScreenIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finish();
                }
            }

        };

        thread.start();

    }
}
