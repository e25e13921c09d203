/*
 * Drives the app through Robolectric from the package's launch intent, through the splash screen,
 * into the main screen, and then checks the tile grid, the looping sound players and the
 * options-menu actions. launch() and openMain() must run first in each UI test, because openMain()
 * fills the shared controller, main and grid fields that tap(), select() and the assertions read.
 * Started activities, toasts and dialogs are not really opened; they are read back from
 * Robolectric's shadows after each step.
 */
package in.drasanix.dholioffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

/** Drives the app from its launcher, as a device would, with Robolectric as the device. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * These are the ARGB background colors a tile is compared against: SELECTED for the tile that
     * is playing and TILE for any other tile. color() reads them through a ColorDrawable cast, so
     * a tile with another background type fails with ClassCastException.
     */
    private static final int SELECTED = 0xFF9E4F07;
    private static final int TILE = 0xFFFA7F0F;

    /**
     * Its shadow records every activity start, which launch() and select() read back one at a
     * time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so a test can drive the lifecycle later, as the destroy() call does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private GridView grid;

    @Before
    public void setUp() {
        // The fake device plays any media it is handed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo());
    }

    /** Starts the launcher activity, waits out the splash and opens the activity it starts. */
    private Intent launch() throws InterruptedException {
        // The splash is built with the intent a launcher would send for this package, not a
        // hand-made one.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The root view of the splash's content frame has to be an ImageView.
        View content = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof ImageView);
        Intent next = null;
        // Each round sleeps 50 ms and then runs the main looper's pending work, so a delayed start
        // posted by the splash gets its chance to run. It stops as soon as a start is recorded, or
        // after 100 rounds (5000 ms) with next still null.
        for (int waited = 0; next == null && waited < 5000; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash started nothing", next);
        // Once the splash hands over to the next activity, it has to finish itself.
        assertTrue(splash.isFinishing());
        return next;
    }

    private void openMain() throws InterruptedException {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // grid is laid out and getChildAt() in tap() can find tile views.
        controller = Robolectric.buildActivity(MainActivity.class, launch()).setup();
        main = controller.get();
        grid = main.findViewById(R.id.gridView);
    }

    /**
     * The position is passed as both position and id. The tile is returned so a test can check its
     * background after later taps.
     */
    private TextView tap(int position) {
        TextView tile = (TextView) grid.getChildAt(position);
        grid.performItemClick(tile, position, position);
        return tile;
    }

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * The PopupMenu only supplies a real Menu. The activity inflates it through its own
     * onCreateOptionsMenu, and the item goes straight to onOptionsItemSelected, skipping the
     * action bar. The result is the next recorded start, or null if none was recorded.
     */
    private Intent select(int itemId) {
        Menu menu = new PopupMenu(main, grid).getMenu();
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(itemId));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void splashOpensMainActivity() throws InterruptedException {
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsTheTitleAndAllTwelveTiles() throws InterruptedException {
        openMain();
        assertEquals("Dholi (ढोली) Offline", main.getSupportActionBar().getTitle());
        // There must be one child view per tile, and the loop checks each label's text and order
        // against rhythms.
        assertEquals(12, grid.getChildCount());
        for (int i = 0; i < main.rhythms.length; i++) {
            assertEquals(main.rhythms[i], ((TextView) grid.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void everyTileHasASoundOfItsOwn() {
        // rhythms is read from an activity built with a plain constructor, so it must be set
        // without any lifecycle call. The set size equals the array length only when no two sounds
        // repeat.
        assertEquals(new MainActivity().rhythms.length, Constant.tableSound.length);
        assertEquals(Constant.tableSound.length, new HashSet<>(Arrays.asList(Constant.tableSound)).size());
    }

    @Test
    public void tapLoopsTheTilesSoundAndAnotherTapSwitchesIt() throws InterruptedException {
        openMain();
        TextView first = tap(0);
        MediaPlayer firstPlayer = main.mediaPlayer;
        assertEquals(SELECTED, color(first));
        assertEquals("Dholi(ढोली)- " + main.rhythms[0], main.getSupportActionBar().getTitle());
        assertEquals(R.raw.matki, shadowOf(firstPlayer).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(firstPlayer).getState());
        assertTrue(firstPlayer.isLooping());

        // Tapping another tile restores the first tile's color and releases its player, and END is
        // the state the shadow reports after release. Playback continues on a new player.
        TextView second = tap(11);
        assertEquals(TILE, color(first));
        assertEquals(SELECTED, color(second));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstPlayer).getState());
        assertEquals(R.raw.tequila, shadowOf(main.mediaPlayer).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(main.mediaPlayer).getState());
    }

    @Test
    public void secondTapStopsTheNextPlaysAndDestroyReleases() throws InterruptedException {
        openMain();
        tap(3);
        MediaPlayer player = main.mediaPlayer;
        // A second tap on the playing tile stops and releases its player, resets the title and
        // restores the tile color.
        TextView tile = tap(3);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals("Dholi Offline", main.getSupportActionBar().getTitle());
        assertEquals(TILE, color(tile));

        // A third tap starts a fresh player, which the destroy() call below must release.
        tap(3);
        assertEquals(SELECTED, color(tile));
        player = main.mediaPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void shareSendsTheAppNameTheRhythmsAndTheStoreLink() throws InterruptedException {
        openMain();
        Intent chooser = select(R.id.action_share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(main.getString(R.string.app_name) + " App"));
        // Line breaks inside a label become dashes, and the labels are joined by line breaks; a
        // label "A\nB" would appear as "A-B".
        assertTrue(text.contains(Arrays.stream(main.rhythms)
                .map(label -> label.replace("\n", "-")).collect(Collectors.joining("\n"))));
        assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=in.drasanix.dholioffline"));
    }

    @Test
    public void rateItOpensTheStorePage() throws InterruptedException {
        openMain();
        Intent rate = select(R.id.action_rate_it);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=in.drasanix.dholioffline", rate.getDataString());

        // A device with no store app can't open the page: the app says so and keeps running.
        shadowOf(app).checkActivities(true);
        assertNull(select(R.id.action_rate_it));
        assertEquals("No app can open the store page", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disclaimerShowsTheDisclaimerText() throws InterruptedException {
        openMain();
        select(R.id.action_disclaimer);
        // The disclaimer opens a dialog rather than an activity, so it is fetched from the
        // shadow's latest dialog. The title is read by the AppCompat alertTitle id because the
        // dialog is the AppCompat AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Disclaimer", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        assertEquals(main.getString(R.string.discl), ((TextView) dialog.findViewById(android.R.id.message)).getText());
        assertEquals("Ok", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }
}
