/*
 * Runs the radio player screen. onCreate loads the station data, binds RadioService, and sets up
 * the drawer and bottom navigation with the station passed as the "Radio" argument; onStart then
 * starts the service. A Timer polls the current program every 35 seconds and hands the results to
 * showNowPlaying. The bound service is the shared playback state: serviceConnection sets
 * radioService, which togglePlayback, isPlaying and showExitConfirm use, while updatePlayButton
 * sets the cached playing flag and icon. Wake and Wi-Fi locks, the call-state listener, the
 * receiver and the Timer are set up in onCreate or onResume and torn down in onDestroy.
 */
package com.bridadex.stm.radioleaodatribodejuda;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavArgument;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    private BottomNavigationView navView;
    private NavController navController;
    private AppBarConfiguration mAppBarConfiguration;

    private ImageView playbtn, imgLogo ;
    private TextView textoStatus1, textoStatus2;
    /**
     * Cached play state, written by updatePlayButton and isPlaying; togglePlayback reads it to
     * choose between stop and start without asking the service.
     */
    private boolean playing = false;

    private NavigationView navigationView;
    private DrawerLayout drawerLayout;

    /**
     * Set only by serviceConnection, so it is null before the first onServiceConnected and again
     * after onServiceDisconnected.
     */
    protected RadioService radioService;
    /**
     * Created on the first onResume and reused after that, so every later resume registers the
     * same instance.
     */
    private MuteReceiver receiver;

    private TelephonyManager teleManager;
    private CallStateListener callListener;
    private Timer timer;

    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private PowerManager powerManager;
    private WifiManager wifiManager;
    /**
     * Built once in onCreate with the station as its "Radio" extra and reused for bindService, for
     * startService in onStart, and for stopService on exit.
     */
    private Intent serviceIntent;

    /**
     * Loaded first in onCreate; the link hiding, the polling task, the menu handler and the
     * navigation arguments all read this one object.
     */
    private RadioStation radioData;

    /**
     * Holds the station under the "Radio" key, which RadioFragment reads back with
     * getSerializable.
     */
    private Bundle fragArgs;

    /**
     * Both locks are acquired here and released in onDestroy.
     */
    private void acquireLocks(){
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off, so the stream keeps
        // playing.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "myapp:MyWakeLock");

        // The Wi-Fi manager comes from the application context rather than the activity, so the
        // manager does not hold on to this activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // High-performance mode keeps the Wi-Fi radio fully active while the screen is off.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                "wifilock");

        // No timeout is given, so both locks stay held until they are released.
        wakeLock.acquire();
        wifiLock.acquire();
    }

    /**
     * If getSystemService returns null, no listener is registered; onDestroy makes the same null
     * check before unregistering.
     */
    private void setCallListener() {
        teleManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        callListener = new CallStateListener(this);

        if(teleManager != null)
        	teleManager.listen(callListener,PhoneStateListener.LISTEN_CALL_STATE );
    }

    /**
     * Hides each drawer item whose station field is empty, and hides bottom tabs based on the
     * photo URL, description and radio name. All the checks share one try, so a null field ends
     * the run at that check. For example, a null Twitter URL leaves the Instagram through maps
     * items shown even when they are empty.
     */
    private void apagarLinks(){
        try {
        	if (radioData.getSiteUrl().isEmpty())
        		navigationView.getMenu().findItem(R.id.nav_item_site).setVisible(false);
            if (radioData.getFacebookUrl().isEmpty())
                navigationView.getMenu().findItem(R.id.nav_item_face).setVisible(false);
            if (radioData.getTwitterUrl().isEmpty())
                navigationView.getMenu().findItem(R.id.nav_item_twitter).setVisible(false);
            if (radioData.getInstagramUrl().isEmpty())
                navigationView.getMenu().findItem(R.id.nav_item_insta).setVisible(false);
            if (radioData.getWhatsappUrl().isEmpty())
                navigationView.getMenu().findItem(R.id.nav_item_whats).setVisible(false);
            if (radioData.getMessengerUrl().isEmpty())
                navigationView.getMenu().findItem(R.id.nav_item_messenger).setVisible(false);
            if (radioData.getPhoneNumber().isEmpty())
                navigationView.getMenu().findItem(R.id.nav_item_tel).setVisible(false);
            if (radioData.getContactUrl().isEmpty())
                navigationView.getMenu().findItem(R.id.nav_item_mail).setVisible(false);
            if (radioData.getMapsUrl().isEmpty())
                navigationView.getMenu().findItem(R.id.nav_item_maps).setVisible(false);
            if (radioData.getPhotoUrl().isEmpty())
                navView.getMenu().findItem(R.id.navigation_video).setVisible(false);
            if (radioData.getDescription().isEmpty())
                navView.getMenu().findItem(R.id.navigation_pedir_musica).setVisible(false);
            if (radioData.getRadioName().isEmpty())
                navView.getMenu().findItem(R.id.navigation_noticias).setVisible(false);
            if (radioData.getRadioName().isEmpty() && radioData.getPhotoUrl().isEmpty() && radioData.getDescription().isEmpty()){
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the prompt while "NotAvaliable" is true, which is also its default, so it appears on
     * first launch. "Depois" writes true so the prompt returns on the next onCreate. "Avaliar" and
     * "Não Avaliar" write false, so it is not shown again.
     */
    private void showRatingDialog() {

        SharedPreferences preferencias = getSharedPreferences("Avaliar", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferencias.edit();
        boolean primeiraVez = preferencias.getBoolean("NotAvaliable", true);

        if (primeiraVez) {
            //set view
            AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.DialogStyle);
            alert.setView(R.layout.layout_avalie);

            //click listener
            alert.setPositiveButton("Depois", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    editor.putBoolean("NotAvaliable", true);
                    editor.apply();

                }
            });
            alert.setNeutralButton("Avaliar",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editor.putBoolean("NotAvaliable", false);
                    editor.apply();
                    // The rating address is the compartilhar_part2 string with this app's package
                    // name appended.
                    Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.compartilhar_part2)+ getPackageName()));
                    startActivity(rate);
                }
            });
            alert.setNegativeButton("Não Avaliar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editor.putBoolean("NotAvaliable", false);
                    editor.apply();
                }
            });
            alert.show();
        }
    }

    /**
     * Keeps the flag and the icon in step: the pause image while playing, the play image
     * otherwise.
     */
    public void updatePlayButton(boolean playing) {
        this.playing = playing;
        if (playing) {
            playbtn.setImageResource(R.mipmap.pause);
        } else {
            playbtn.setImageResource(R.mipmap.play);
        }
    }

    /**
     * Polls the current program right away and then every 35000 ms, which is 35 seconds, on a
     * Timer thread, until onDestroy cancels the Timer.
     */
    protected void startInfoUpdates() {

        // A Timer runs its task on its own background thread, which is why showNowPlaying moves
        // the view updates to the UI thread.
        timer = new Timer();

        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    // A new DataLoader is built on each tick; a null program or title ends the
                    // tick early and leaves the last shown values on screen.
                    DataLoader loader = new DataLoader(PlayerActivity.this);
                    ProgramItem program = loader.loadCurrentProgram();
                    if (program == null || program.getTitle() == null) return;

                    // The title chooses the layout; a title that matches no case leaves the screen
                    // unchanged.
                    switch (program.getTitle()) {
                        // If the time or the host is empty, both text lines are cleared; otherwise
                        // the host gets the info_part1 prefix and the time gets the info_part2
                        // prefix.
                        case "programacao":
                            // When the site URL contains the program's non-empty time, the raw
                            // time is shown without the info_part2 prefix.
                            if (!program.getTime().isEmpty() && radioData.getSiteUrl()
                                    .contains(program.getTime()))
                                showNowPlaying(
                                        program.getImage(),
                                        getString(R.string.info_part1) + " " + program.getHost(),
                                        program.getTime());
                            else if (program.getTime().isEmpty() || program.getHost().isEmpty())
                                showNowPlaying(program.getImage(), null, null);
                            else
                                showNowPlaying(
                                        program.getImage(),
                                        getString(R.string.info_part1) + " " + program.getHost(),
                                        getString(R.string.info_part2) + " " + program.getTime());
                            break;

                        case "site":
                            // Shows the link on the first line and the description on the second.
                            showNowPlaying(
                                    program.getImage(),
                                    program.getLink(),
                                    program.getDescription());
                            break;

                        case "musica":
                        	// Shows the schedule on the first line and clears the second, the same
                        	// as the "Sem conexão" case.
                        	showNowPlaying(
                                    program.getImage(), 
                                    program.getSchedule(),
                                    null);
                            break;

                        case "Sem conexão":
                            showNowPlaying(
                                    program.getImage(),
                                    program.getSchedule(),
                                    null);
                            break;
                    }

                } catch (StringIndexOutOfBoundsException e) {
					// Catching these keeps an exception from leaving run, which would end the
					// Timer thread and with it every later update.
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
            }
        }, 0, 35000L);
    }

    public boolean isPlaying()
    {
        // Asks the service for a fresh answer and updates the cached flag as well; returns false
        // while unbound.
        playing = (radioService == null) ? false : radioService
                .isPlaying();

        return playing;
    }

    /**
     * Uses the cached flag, not a fresh service query; before the service is bound it does nothing,
     * as the binding starts playback itself.
     */
    protected void togglePlayback() {
        if (radioService == null)
            return;

        if (playing) {

            radioService.stopPlayback();
        }
        else
            radioService.startPlayback();
    }

    /**
     * Bound with BIND_AUTO_CREATE in onCreate; the callbacks arrive on the main thread after
     * onCreate returns.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            radioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because RadioService returns its LocalBinder from onBind and runs in
            // this process.
            radioService = ((RadioService.LocalBinder) service).getService();
            radioService.startPlayback(); // toca o stream ao conectar com sucesso
        }

    };

    /**
     * Shows the exit message with no buttons. After 3000 ms it closes the dialog, finishes the
     * activity, stops playback, removes the foreground notification and stops the service.
     */
    protected void showExitConfirm(){

        AlertDialog alert = new AlertDialog.Builder(PlayerActivity.this, R.style.DialogStyle).create();

        alert.setMessage(getString(R.string.msg_saida));
        alert.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                alert.cancel();
                // finish only schedules destruction, so the service calls below still run before
                // onDestroy unbinds.
                PlayerActivity.this.finish();
                radioService.stopPlayback();
                radioService.stopForeground(true);
                // The service was both started and bound, so it is destroyed only after this
                // stopService and the unbind in onDestroy.
                stopService(serviceIntent);
            }
        }, 3000);
    }

    /**
     * Can be called from the Timer thread because the view updates are posted to the UI thread. A
     * null cover sets the image to GONE so it takes no space; a null title or subtitle clears that
     * line.
     */
    protected void showNowPlaying(final Bitmap cover,final String title,final String subtitle)
    {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if(cover !=null) {
                    imgLogo.setImageBitmap(cover);
                    imgLogo.setVisibility(View.VISIBLE);
                }
                else
                    imgLogo.setVisibility(View.GONE);

                textoStatus1.setText(title);
                textoStatus2.setText(subtitle);
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // A new MenuHandler is made for each selection and given the station data; the drawer is
        // closed afterwards.
        new MenuHandler(this, radioData).onMenuItemSelected(menuItem, this);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The station is loaded and the service bound before super.onCreate; binding is
        // asynchronous, so radioService stays null until onServiceConnected runs.
        radioData = new DataLoader(this).loadRadioStation();
        fragArgs = new Bundle();

        fragArgs.putSerializable("Radio",radioData);

        serviceIntent = new Intent(PlayerActivity.this, RadioService.class);
        serviceIntent.putExtra("Radio", radioData);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        playbtn = findViewById(R.id.btnPlayPause);
        imgLogo = findViewById(R.id.imgProg);
        textoStatus1 = findViewById(R.id.textostatus1);
        textoStatus2 = findViewById(R.id.textostatus2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.navView);
        navigationView.setNavigationItemSelectedListener(this);

        navView= findViewById(R.id.nav_view);

        // These four are top-level destinations, so the action bar shows no Up arrow on them.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_radio, R.id.navigation_video, R.id.navigation_pedir_musica,
                R.id.navigation_noticias)
                .build();

        navController = Navigation.findNavController(PlayerActivity.this, R.id.nav_host_fragment);
        // Setting the graph with fragArgs gives the start destination the station as its
        // arguments.
        navController.setGraph(R.navigation.mobile_navigation,fragArgs);

        // The station also becomes the default "Radio" argument on all four bottom-bar
        // destinations, so navigating to one without arguments still supplies it.
        NavArgument.Builder navArgsBuilder = new NavArgument.Builder();
        navArgsBuilder.setDefaultValue(radioData);
        NavArgument navArgs = navArgsBuilder.build();
        navController.getGraph().findNode(R.id.navigation_radio).addArgument("Radio", navArgs);
        navController.getGraph().findNode(R.id.navigation_video).addArgument("Radio", navArgs);
        navController.getGraph().findNode(R.id.navigation_pedir_musica).addArgument("Radio", navArgs);
        navController.getGraph().findNode(R.id.navigation_noticias).addArgument("Radio", navArgs);

        NavigationUI.setupActionBarWithNavController(this,navController,mAppBarConfiguration);
        NavigationUI.setupWithNavController(navView,navController);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Runs after the views are found; apagarLinks needs navigationView and navView, which are
        // set above.
        setCallListener();
        acquireLocks();
        startInfoUpdates();
        showRatingDialog();
        apagarLinks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_sair, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate.
        unbindService(serviceConnection);
        unregisterReceiver(receiver);
        // Cancelling stops the 35-second polling; a tick that is already running still finishes.
        timer.cancel();
        wakeLock.release();
        wifiLock.release();
        if (teleManager != null)
            teleManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // This item comes from menu_sair, which onCreateOptionsMenu inflates.
            case R.id.menu_btn_sair: {

                showExitConfirm();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
    	
        // One receiver is registered for nine actions, one IntentFilter each; "Conectando..." is
        // also the action RadioService broadcasts in its onCreate.
        if (receiver == null)
            receiver = new MuteReceiver(this);

        // Add filters to receiver
        registerReceiver(receiver, new IntentFilter(
                "Conectando..."));
        registerReceiver(receiver, new IntentFilter(
                "Carregando..."));
        registerReceiver(receiver, new IntentFilter(
                "Tocando"));
        registerReceiver(receiver, new IntentFilter(
                "play"));
        registerReceiver(receiver, new IntentFilter(
                "Parado"));
        registerReceiver(receiver, new IntentFilter(
                "Pausado"));
        registerReceiver(receiver, new IntentFilter(
                "conectado"));
        registerReceiver(receiver, new IntentFilter(
                "Sem conexão"));
        registerReceiver(receiver, new IntentFilter(
                "Stream indisponível"));

        super.onResume();
    }

    @Override
    protected void onStart() {
        // Runs on every start; RadioService.onStartCommand plays the stream again each time.
        startService(serviceIntent);
        super.onStart();
    }

    /**
     * Takes the View argument a click handler receives and passes the tap on to togglePlayback.
     */
    public void player(View view){
    	
        togglePlayback();
    }
}
