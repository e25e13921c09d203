/*
 * Shows twelve rhythm tiles in a grid and plays the looping raw sound for a tapped tile, and stops
 * it when the same tile is tapped again. A tile's grid position indexes both rhythms and
 * Constant.tableSound. The click listener, playSound and onDestroy share mediaPlayer, and the
 * listener also tracks previousSelectedPosition to know which tile is highlighted. The options
 * menu shares a text about the app, opens the store listing or shows a disclaimer dialog.
 */
package in.drasanix.dholioffline;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * The one player for the current rhythm; it is released before any new sound is created and
     * again in onDestroy.
     */
    MediaPlayer mediaPlayer;

    /**
     * Set in onCreate; used for the inflater, for creating players and for the package name in
     * menu actions.
     */
    Context context;
    private GridView gridView;
    /**
     * Position of the highlighted, playing tile, or -1 when none is; for example, tapping tile 3
     * sets 3 and tapping it again resets to -1.
     */
    private int previousSelectedPosition = -1;
    /**
     * Each label is the Hindi name, a line break, then the English name, so a tile shows two
     * lines.
     */
    String[] rhythms = new String[]{
            "मटकी\n" + "Matki",
            "मटका\n" + "Matka",
            "कश्मीरी\n" + "Kashmiri",
            "रजवारी\n" + "Rajwari",
            "लावनी\n" + "Lavni",
            "भांगड़ा\n" + "Bhangra",
            "गरबा डांडिया\n" + "Garba Dandiya",
            "गरबा ढोल\n" + "Garba Dhol",
            "ढोल\n" + "Dhol",
            "डिस्को\n" + "Disco",
            "बंबईया\n" + "Bambaiya",
            "टकीला\n" + "Tequila"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = getApplicationContext();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Dholi (ढोली) Offline");
        // The adapter's getView reads labels from this list by position.
        List<String> rhythmsList = new ArrayList<String>(Arrays.asList(rhythms));
        gridView = findViewById(R.id.gridView);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_list_item_1, rhythmsList) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView,
                                @NonNull ViewGroup parent) {
                // A fresh textsingle layout is inflated for every position and convertView is not
                // reused; the click listener casts each tile to TextView, so this view must stay a
                // TextView.
                LayoutInflater inflator = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflator.inflate(R.layout.textsingle, null);

                TextView tv = view.findViewById(R.id.tvsingle);
                tv.setText(rhythmsList.get(position));
                return tv;
            }
        };

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Both branches need the old sound stopped: a new tile then gets a new player from
            // playSound, and a repeated tile stays silent.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            String selectedItem = parent.getItemAtPosition(position).toString();

            // A different tile was tapped. Example: previous 2, tap 5; the title shows label 5,
            // tile 5 turns dark, tile 2 returns to orange if it is on screen,
            // previousSelectedPosition becomes 5 and tableSound[5] loops.
            if (previousSelectedPosition != position) {
                getSupportActionBar().setTitle("Dholi(ढोली)- " + selectedItem);
                TextView textView = (TextView) view;
                textView.setBackgroundColor(Color.parseColor("#9e4f07"));

                // Children are counted from the first visible tile. getChildAt returns null for
                // a tile that is not attached, hence the null check below.
                TextView previousTextView = (TextView) gridView.getChildAt(
                        previousSelectedPosition - gridView.getFirstVisiblePosition());
                if (previousSelectedPosition != -1 && previousTextView != null) {
                    previousTextView.setSelected(false);
                    previousTextView.setBackgroundColor(Color.parseColor("#FA7F0F"));
                }

                previousSelectedPosition = position;
                // Positions map straight to tableSound, so that array needs at least as many
                // entries as rhythms, in the same order.
                playSound(Constant.tableSound[position]);
            } else {
                // The highlighted tile was tapped again: playback stops, the title and colour are
                // reset, and with previousSelectedPosition back at -1 the next tap on any tile
                // starts a sound.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                getSupportActionBar().setTitle("Dholi Offline");
                TextView textView = (TextView) view;
                textView.setBackgroundColor(Color.parseColor("#FA7F0F"));
                // Here previousSelectedPosition equals position, so this resolves to the tile just
                // reset.
                TextView previousTextView = (TextView) gridView.getChildAt(
                        previousSelectedPosition - gridView.getFirstVisiblePosition());

                if (previousSelectedPosition != -1 && previousTextView != null) {
                    previousTextView.setSelected(false);
                    previousTextView.setBackgroundColor(Color.parseColor("#FA7F0F"));
                }
                previousSelectedPosition = -1;
            }
        });

    }


    /**
     * Replaces any current player with one for the given raw resource and loops it until the next
     * release.
     */
    public void playSound(int resId) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(context, resId);
        // Plays on the music stream, so the media volume controls it.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the looping sound when the activity is destroyed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu display.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_share_app) {
            // This list is written out by hand and should follow the labels in rhythms.
            String shareBody = getResources().getString(R.string.app_name) + " App\nListen All Dhol Sounds \n" +
                    "मटकी-Matki\n" +
                    "मटका-Matka\n" +
                    "कश्मीरी-Kashmiri\n" +
                    "रजवारी-Rajwari\n" +
                    "लावनी-Lavni\n" +
                    "भांगड़ा-Bhangra\n" +
                    "गरबा डांडिया-Garba Dandiya\n" +
                    "गरबा ढोल-Garba Dhol\n" +
                    "ढोल-Dhol\n" +
                    "डिस्को-Disco\n" +
                    "बंबईया-Bambaiya\n" +
                    "टकीला-Tequila" +
                    "\nClick on the following link to download this app\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
            // Sends the text as plain text through a chooser, so the user picks the target app
            // each time.
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
            return true;
        }

        else if (itemId == R.id.action_rate_it) {
            // The market: scheme is opened by the store app on the device for this package's
            // listing. Without a store app the user is told so.
            Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
            // Opens the store listing for this app's package.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, marketUri);

            try {
                startActivity(rateIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No app can open the store page", Toast.LENGTH_SHORT).show();
            }
        }
        else if (itemId == R.id.action_disclaimer) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    R.style.MyAlertDialogStyle);            // Set the builder title
            builder.setTitle("Disclaimer");

            // set value to builder
            builder.setMessage(getResources().getString(R.string.discl));

            // set click button
            builder.setPositiveButton("Ok", null);

            builder.setIcon(R.mipmap.ic_launcher);
            // start Alert Dialog
            builder.show();
        }

        // The share branch returns true itself; the rate and disclaimer branches, and any other
        // item, end here.
        return super.onOptionsItemSelected(item);
    }

}
