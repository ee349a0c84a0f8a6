/*
 * Shows the state of a remote machine reached through the shared SshConnection: uptime and OS
 * text, CPU and RAM gauges, a process table with a kill action, and reboot and shutdown buttons.
 * updateDashboard starts three AsyncTasks that run shell commands over the connection off the UI
 * thread and fill their sections on it. refreshInProgress drops overlapping refreshes until the
 * CPU/RAM task finishes, and the power buttons stay disabled meanwhile. onCreate binds the views,
 * builds the chart series (which must exist before the first refresh), and arms a Handler loop
 * whose period comes from the auto-refresh preference and is re-armed by
 * onSharedPreferenceChanged. A lost connection, reported by the SshConnection callback or found at
 * refresh time, shows a dialog whose cancel returns to ConnectActivity.
 */
package com.ixvario.pimanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class DashboardActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Bind(R.id.toolbar) Toolbar toolbar;

    @Bind(R.id.rootScrollView) ScrollView rootScrollView;

    @Bind(R.id.btnReboot) Button btnReboot;

    @Bind(R.id.btnShutDown) Button btnShutdown;

    @Bind(R.id.systemInfoSpinner) ProgressBar systemInfoSpinner;

    @Bind(R.id.systemUptimeLayout) LinearLayout systemUptimeLayout;

    @Bind(R.id.systemOsLayout) LinearLayout systemOsLayout;

    @Bind(R.id.txtUptimeValue) TextView txtUptimeValue;

    @Bind(R.id.txtOperatingSystemValue) TextView txtOperatingSystemValue;

    @Bind(R.id.systemLoadSpinner) ProgressBar systemLoadSpinner;

    @Bind(R.id.systemLoadLayout) LinearLayout systemLoadLayout;

    @Bind(R.id.systemLoadInfoLabels) LinearLayout systemLoadInfoLabels;

    @Bind(R.id.cpuChart) DecoView cpuChart;

    @Bind(R.id.ramChart) DecoView ramChart;

    @Bind(R.id.txtCpuPercentage) TextView txtCpuPercentage;

    @Bind(R.id.txtRamPercentage) TextView txtRamPercentage;

    @Bind(R.id.txtCpuInfoLabel) TextView txtCpuInfoLabel;

    @Bind(R.id.txtRamInfoLabel) TextView txtRamInfoLabel;

    @Bind(R.id.txtProcessesLabel) TextView txtProcessesLabel;

    @Bind(R.id.processListTableSpinner) ProgressBar processListTableSpinner;

    @Bind(R.id.processListTable) TableLayout processListTable;

    @Bind(R.id.btnScrollToTop) Button btnScrollToTop;

    @Bind(R.id.adView) AdView adView;

    private final String TAG = "DashboardActivity";

    /**
     * Stroke width in pixels for every chart series; it must be read in onCreate before
     * initializeCharts uses it.
     */
    private int chartLineWidth;

    /**
     * Set by updateDashboard and cleared only by CpuChartUpdateTask.onPostExecute, or at once when
     * the connection check fails. The system-info and process tasks may therefore still be running
     * after it turns false.
     */
    private boolean refreshInProgress = false;

    /**
     * Indexes returned by addSeries for the accent-coloured value arcs; DecoEvents target these so
     * the value arc moves and the grey track does not.
     */
    private int cpuSeriesIndex;
    private int ramSeriesIndex;

    /**
     * Fade-in length, taken from the platform's short animation time, used when each task reveals
     * its section.
     */
    private int shortAnimationDuration;

    /**
     * Slide animations for showing and hiding the scroll-to-top button.
     */
    private Animation bottomUp;
    private Animation bottomDown;

    /**
     * Created while the activity is built on the UI thread, so the refresh runnable runs there and
     * may touch views. removeCallbacksAndMessages(null) on it cancels every pending refresh.
     */
    private Handler autoRefreshHandler = new Handler();
    /**
     * Delay in milliseconds between automatic refreshes; zero or negative means auto-refresh is
     * off.
     */
    private int autoRefreshInterval;
    private Runnable autoRefreshRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Must follow setContentView, since binding searches the inflated layout; every @Bind
        // field is null before this call.
        ButterKnife.bind(this);

        shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);

        // getDimension has already scaled the dp value to pixels, which setLineWidth takes.
        chartLineWidth = (int) getResources().getDimension(R.dimen.chart_line_width);

        //Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(DashboardActivity.this, "Login", "Ad Clicked");
            }
        });

        // Registers this screen to show the lost-connection dialog when the connection reports a
        // drop.
        SshConnection.getInstance().setSshConnectionLostInterface(new SshConnectionLostInterface() {
            @Override
            public void onSshConnectionLost() {
                showLostConnectionDialog();
            }
        });

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // The preference is stored as a string. When it is missing, "-1" is used, which keeps
        // auto-refresh off. A non-numeric value makes parseInt throw NumberFormatException here.
        autoRefreshInterval = Integer.parseInt(sharedPreferences.getString("auto-refresh", "-1"));
        // After each run the runnable schedules itself again using the current interval, so a
        // changed autoRefreshInterval takes effect at the next post.
        autoRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (autoRefreshInterval > 0) {
                    updateDashboard();
                }
                autoRefreshHandler.postDelayed(autoRefreshRunnable, autoRefreshInterval);
            }
        };

        // Only this first post starts the loop; a zero or negative interval leaves it unstarted
        // until the preference changes.
        if (autoRefreshInterval > 0) {
            autoRefreshHandler.postDelayed(autoRefreshRunnable, autoRefreshInterval);
        }

        setSupportActionBar(toolbar);

        SshConnectionInfo connectionInfo = SshConnectionInfo.getFromPrefs(this);
        String hostname = connectionInfo.hostname;

        // Falls back to the generic dashboard title when no hostname is stored.
        if (hostname != null) {
            getSupportActionBar().setTitle(hostname);
        } else {
            getSupportActionBar().setTitle(getResources().getString(R.string.dashboard));
        }

        Log.d(TAG, "Connected: "+SshConnection.getInstance().isConnected());

        // Series must exist before updateDashboard, because the chart tasks post DecoEvents to
        // cpuSeriesIndex and ramSeriesIndex.
        initializeCharts();
        // If the connection is down at this point, the refresh shows the lost-connection dialog
        // instead of starting any task.
        updateDashboard();

        btnReboot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored sudo password the click does nothing, since the reboot command
                // is sent through sudo.
                SshConnectionInfo connectionInfo = SshConnectionInfo.getFromPrefs(DashboardActivity.this);

                if (connectionInfo.sudoPass != null) {
                    new AlertDialog.Builder(DashboardActivity.this)
                            .setTitle(getResources().getString(R.string.reboot))
                            .setMessage(getResources().getString(R.string.reboot_confirm))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SshConnection.getInstance().execCommandWithSudo("reboot");
                                    Analytics.sendEvent(DashboardActivity.this, "Login", "Device Rebooted");
                                }})
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                // Empty handler; the dialog closes itself when either button is
                                // pressed.
                                public void onClick(DialogInterface dialog, int whichButton) { }})
                            .create().show();
                }
            }
        });

        btnShutdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SshConnectionInfo connectionInfo = SshConnectionInfo.getFromPrefs(DashboardActivity.this);

                if (connectionInfo.sudoPass != null) {
                    new AlertDialog.Builder(DashboardActivity.this)
                            .setTitle(getResources().getString(R.string.shut_down))
                            .setMessage(getResources().getString(R.string.shut_down_confirm))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Same flow as reboot, sending poweroff through sudo.
                                    SshConnection.getInstance().execCommandWithSudo("poweroff");
                                    Analytics.sendEvent(DashboardActivity.this, "Login", "Device Shut Down");
                                }})
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) { }})
                            .create().show();
                }
            }
        });

        btnScrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootScrollView.smoothScrollTo(0,0);
            }
        });

        // Shows the button once the scroll offset passes the bottom of the processes label, and
        // hides it when scrolled back above that point. The visibility checks keep each slide
        // animation from restarting on every scroll event. Example: with the label's bottom at 900
        // px, scrollY 950 shows the button, scrollY 400 hides it, and scrollY exactly 900 matches
        // neither branch, so nothing changes.
        rootScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if ((rootScrollView.getScrollY() > txtProcessesLabel.getBottom()) && btnScrollToTop.getVisibility() != View.VISIBLE) {
                    btnScrollToTop.startAnimation(bottomUp);
                    btnScrollToTop.setVisibility(View.VISIBLE);
                } else if ((rootScrollView.getScrollY() < txtProcessesLabel.getBottom()) && btnScrollToTop.getVisibility() == View.VISIBLE) {
                    btnScrollToTop.startAnimation(bottomDown);
                    btnScrollToTop.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Each chart gets two series. A grey track over range 0–100 starting full at 100 is added
     * first. An accent-coloured value arc starting at 0 is added second, and its index is kept for
     * the DecoEvents sent by CpuChartUpdateTask.
     */
    public void initializeCharts() {
        SeriesItem seriesItem1 = new SeriesItem.Builder(Color.argb(255, 218, 218, 218))
                .setRange(0, 100, 100)
                .setInitialVisibility(true)
                .setLineWidth(chartLineWidth)
                .build();

        cpuChart.addSeries(seriesItem1);

        SeriesItem seriesItem2 = new SeriesItem.Builder(Color.argb(255, 218, 218, 218))
                .setRange(0, 100, 100)
                .setInitialVisibility(true)
                .setLineWidth(chartLineWidth)
                .build();

        ramChart.addSeries(seriesItem2);

        // The two builder variables are reused for the value arcs; the background tracks were
        // already added to the charts.
        seriesItem1 = new SeriesItem.Builder(ContextCompat.getColor(this, R.color.colorAccent))
                .setRange(0, 100, 0)
                .setLineWidth(chartLineWidth)
                .build();

        seriesItem2 = new SeriesItem.Builder(ContextCompat.getColor(this, R.color.colorAccent))
                .setRange(0, 100, 0)
                .setLineWidth(chartLineWidth)
                .build();

        cpuSeriesIndex = cpuChart.addSeries(seriesItem1);
        ramSeriesIndex = ramChart.addSeries(seriesItem2);

        final SeriesItem cpuSeriesItem = seriesItem1;
        // Runs on each animation step of the CPU arc, so the percentage text counts along with the
        // arc. percentFilled maps the position onto 0..1 across the series range. With range 0–100
        // and position 42.6, it gives 0.426, which %.0f prints as "43%".
        seriesItem1.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
                String format = "%.0f%%";
                if (format.contains("%%")) {
                    float percentFilled = (currentPosition - cpuSeriesItem.getMinValue()) / (cpuSeriesItem.getMaxValue() - cpuSeriesItem.getMinValue());
                    txtCpuPercentage.setText(String.format(format, percentFilled * 100f));
                } else {
                    txtCpuPercentage.setText(String.format(format, currentPosition));
                }
            }

            @Override
            public void onSeriesItemDisplayProgress(float percentComplete) {
            }
        });
        final SeriesItem ramSeriesItem = seriesItem2;
        // Same as the CPU listener, for the RAM arc and txtRamPercentage.
        seriesItem2.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
                String format = "%.0f%%";
                if (format.contains("%%")) {
                    float percentFilled = (currentPosition - ramSeriesItem.getMinValue()) / (ramSeriesItem.getMaxValue() - ramSeriesItem.getMinValue());
                    txtRamPercentage.setText(String.format(format, percentFilled * 100f));
                } else {
                    txtRamPercentage.setText(String.format(format, currentPosition));
                }
            }

            @Override
            public void onSeriesItemDisplayProgress(float percentComplete) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean manualReturn = true;
        int id = item.getItemId();

        switch (id) {
            case (R.id.action_edit): {
                Analytics.sendEvent(this, "Login", "Edit Connection Info");
                Intent intent = new Intent(this, ConnectActivity.class);
                // The flags together with finish() replace this screen with ConnectActivity in
                // edit mode. onDestroy then sees isFinishing() and disconnects.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("editing", true);
                startActivity(intent);
                finish();
                break;
            }
            case (R.id.action_settings): {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            }
            case (R.id.action_refresh): {
                updateDashboard();
                break;
            }
            default: {
                manualReturn = super.onOptionsItemSelected(item);
            }
        }
        return manualReturn;
    }

    /**
     * Any call made while a refresh is in progress, whether from the menu, auto-refresh, a kill or
     * onResume, is dropped with a log line and is not queued.
     */
    public void updateDashboard() {
        if (refreshInProgress) {
            Log.d(TAG, "REFRESH ALREADY IN PROGRESS!");
        } else {
            Analytics.sendEvent(this, "Login", "Dashboard Refreshed");

            refreshInProgress = true;

            // The power buttons stay disabled until the CPU task finishes or the connection check
            // below fails.
            btnReboot.setEnabled(false);
            btnShutdown.setEnabled(false);

            if (!SshConnection.getInstance().isConnected()) {
                showLostConnectionDialog();
                refreshInProgress = false;

                btnReboot.setEnabled(true);
                btnShutdown.setEnabled(true);
            } else {
                // AsyncTask.execute queues these tasks on the default serial executor, so they run
                // one after another in this order. The guard clears when the second task finishes,
                // possibly before the process list has loaded.
                SystemInfoUpdateTask infoTask = new SystemInfoUpdateTask();
                infoTask.execute();

                CpuChartUpdateTask cpuTask = new CpuChartUpdateTask();
                cpuTask.execute();

                ProcessListUpdateTask processTask = new ProcessListUpdateTask();
                processTask.execute();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.sendScreenView(this, "Dashboard Screen");

        // Reconnects and refreshes only when the link is down; a live connection is left as it is.
        if (!SshConnection.getInstance().isConnected()) {
            SshConnection.getInstance().connect();
            updateDashboard();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the live session when the screen is left for good, not when it is recreated.
        if (isFinishing() && SshConnection.getInstance().isConnected()) {
            SshConnection.getInstance().disconnect();
        }

        // Matches the registration in onCreate. Removing the handler callbacks stops the
        // auto-refresh loop from running after the activity is destroyed.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);

        autoRefreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other preference keys are ignored. Pending posts are cancelled before re-arming, so two
        // refresh loops never run at once.
        if (key.equals("auto-refresh")) {
           autoRefreshInterval = Integer.parseInt(sharedPreferences.getString(key, "-1"));
            autoRefreshHandler.removeCallbacksAndMessages(null);

            if (autoRefreshInterval > 0) {
                autoRefreshHandler.postDelayed(autoRefreshRunnable, autoRefreshInterval);
            }
        }
    }

    /**
     * The dialog has no buttons; only cancelling it leads back to ConnectActivity in edit mode and
     * finishes this screen.
     */
    public void showLostConnectionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.connection_lost_title))
                .setMessage(getString(R.string.connection_lost_message))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Intent intent = new Intent(DashboardActivity.this, ConnectActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("editing", true);
                        startActivity(intent);
                        finish();
                    }
                })
                .create().show();

        Analytics.sendEvent(this, "Login", "Connection Lost");
    }

    /**
     * Fetches two strings, uptime at index 0 and OS description at index 1; onPostExecute reads
     * them by those indexes and checks each for null.
     */
    private class SystemInfoUpdateTask extends AsyncTask<Void,Void,ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Void... unused) {
            ArrayList<String> results = new ArrayList<>();
            // In the remote shell, splits the output of uptime on whitespace and prints its first
            // word.
            String systemUptime = SshConnection.getInstance().execCommand("up=`uptime`;stringarray=($up);echo ${stringarray[0]}");
            String osVersion = SshConnection.getInstance().execCommand("lsb_release -s -d");
            results.add(systemUptime);
            results.add(osVersion);

            return results;
        }

        /**
         * Runs on the UI thread. A null value leaves that label's earlier text in place, but both
         * rows are still revealed and the spinner is hidden.
         */
        protected void onPostExecute(ArrayList<String> results) {
            Log.d(TAG, "Uptime: "+results.get(0));
            Log.d(TAG, "Operating System: "+results.get(1));
            String systemUptime = results.get(0);
            String osVersion = results.get(1);

            if (systemUptime != null) {
                txtUptimeValue.setText(systemUptime);
            }

            if (osVersion != null) {
                txtOperatingSystemValue.setText(osVersion);
            }

            systemUptimeLayout.setVisibility(View.VISIBLE);
            systemUptimeLayout.animate()
                    .alpha(1.0f)
                    .setDuration(shortAnimationDuration);

            systemOsLayout.setVisibility(View.VISIBLE);
            systemOsLayout.animate()
                    .alpha(1.0f)
                    .setDuration(shortAnimationDuration);

            systemInfoSpinner.setVisibility(View.GONE);
        }

        /**
         * Runs on the UI thread before doInBackground; zeroing alpha gives onPostExecute's
         * animate() something to fade in from.
         */
        protected void onPreExecute() {
            systemUptimeLayout.setVisibility(View.GONE);
            systemUptimeLayout.setAlpha(0.0f);

            systemOsLayout.setVisibility(View.GONE);
            systemOsLayout.setAlpha(0.0f);

            systemInfoSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects five strings whose indexes onPostExecute relies on: 0 is CPU busy percent, 1 is
     * core count, 2 is clock in MHz, 3 is used RAM percent and 4 is total RAM in kB.
     */
    private class CpuChartUpdateTask extends AsyncTask<Void,Void,ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(Void... unused) {
            ArrayList<String> results = new ArrayList<>();

            // Column 15 of vmstat's last line is the idle CPU percent, and 100 minus it gives the
            // busy percent. For example, idle 93 yields 7.
            String cpuUsage = SshConnection.getInstance().execCommand("echo $[100-$(vmstat|tail -1|awk '{print $15}')]");
            String cpuCores = SshConnection.getInstance().execCommand("nproc");
            // Takes the lscpu line containing MHz and strips everything through the last colon,
            // leaving the number with leading spaces.
            String cpuFreq = SshConnection.getInstance().execCommand("mhz=`lscpu | grep MHz`; echo ${mhz##*:}");
            // Prints used/(used+free)*100 from the third line of free's output, keeping only the
            // first word.
            String memUsageCmd = "usedram=`free | awk 'FNR == 3 {print $3/($3+$4)*100}'`;stringarray=($usedram); echo ${stringarray[0]}";
            String memUsage = SshConnection.getInstance().execCommand(memUsageCmd);
            // Second word of the MemTotal line in /proc/meminfo, which is the size in kB.
            String memTotalCmd = "total=`cat /proc/meminfo | grep MemTotal`; stringarray=($total); echo ${stringarray[1]}";
            String memTotal = SshConnection.getInstance().execCommand(memTotalCmd);

            results.add(cpuUsage);
            results.add(cpuCores);
            results.add(cpuFreq);
            results.add(memUsage);
            results.add(memTotal);

            return results;
        }

        protected void onPostExecute(ArrayList<String> results) {
            String cpuLoad = results.get(0);
            String cpuCores = results.get(1);
            String cpuClockSpeed = results.get(2);
            String usedRam = results.get(3);
            String totalRam = results.get(4);

            if (cpuLoad != null) {
                // The load is truncated toward zero before animating, so "7.9" becomes 7.
                int cpuLoadInt = (int) Double.parseDouble(cpuLoad);
                // Moves the value arc to the new load after an 800 ms delay; the arc listener
                // updates txtCpuPercentage as it moves.
                cpuChart.addEvent(new DecoEvent.Builder(cpuLoadInt).setIndex(cpuSeriesIndex).setDelay(800).build());
                Log.d(TAG, "CPU load: "+cpuLoad);
            }

            if (cpuCores != null && cpuClockSpeed != null) {
                NumberFormat formatter = new DecimalFormat("#0.00");
                // parseDouble ignores the leading spaces left by the shell, and MHz divided by
                // 1000 gives GHz to two decimals, so "1200.000" becomes "1.20".
                txtCpuInfoLabel.setText(String.format(getString(R.string.cpu_info), cpuCores, formatter.format(Double.parseDouble(cpuClockSpeed) / 1000)));
                Log.d(TAG, "CPU cores: "+cpuCores);
                Log.d(TAG, "CPU clock speed: "+formatter.format(Double.parseDouble(cpuClockSpeed) / 1000)+" GHz");
            }

            if (totalRam != null) {
                NumberFormat formatter = new DecimalFormat("#0");
                // Total RAM is only logged here, as kB divided by 1000 for a rough MB figure.
                Log.d(TAG, "Total RAM: "+formatter.format(Double.parseDouble(totalRam)/1000)+" MB");
            }

            if (usedRam != null) {
                // Integer.parseInt needs totalRam to be a plain integer. Example: usedRam "37.5"
                // with totalRam "948304" gives a fraction of 0.375, a total of 948 MB after
                // integer division, and 355 MB used.
                double usedRamFraction = Double.parseDouble(usedRam) / 100;
                int totalRamInt = Integer.parseInt(totalRam) / 1000;
                int usedRamInt = (int) (totalRamInt * usedRamFraction);

                txtRamInfoLabel.setText(String.format(getString(R.string.mem_info), usedRamInt, totalRamInt));
                Log.d(TAG, "Used RAM: "+usedRamInt+" MB");
            }

            // The arc gets the truncated percent, so "37.5" animates to 37.
            if (usedRam != null) {
                int usedRamPercent = (int) Double.parseDouble(usedRam);
                ramChart.addEvent(
                        new DecoEvent.Builder(usedRamPercent)
                                .setIndex(ramSeriesIndex).setDelay(800).build());
                Log.d(TAG, "Used RAM: "+usedRam);
            }

            systemLoadLayout.setVisibility(View.VISIBLE);
            systemLoadLayout.animate()
                    .alpha(1.0f)
                    .setDuration(shortAnimationDuration);

            systemLoadInfoLabels.setVisibility(View.VISIBLE);
            systemLoadInfoLabels.animate()
                    .alpha(1.0f)
                    .setDuration(shortAnimationDuration);

            systemLoadSpinner.setVisibility(View.GONE);

            // The end of a refresh is tied to this task alone; the power buttons come back
            // together with the guard.
            refreshInProgress = false;

            btnReboot.setEnabled(true);
            btnShutdown.setEnabled(true);
        }

        protected void onPreExecute() {
            systemLoadLayout.setVisibility(View.GONE);
            systemLoadLayout.setAlpha(0.0f);

            systemLoadInfoLabels.setVisibility(View.GONE);
            systemLoadInfoLabels.setAlpha(0.0f);

            systemLoadSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists each process's pid, CPU %, memory % and command name, sorted in reverse on the third
     * field, the memory column.
     */
    private class ProcessListUpdateTask extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... unused) {
            return SshConnection.getInstance().execCommand("ps -e -o pid,pcpu,pmem,comm | sort -rk 3,3");
        }

        @Override
        protected void onPostExecute(String processes) {
            // With no output the previous rows stay; the table is only revealed again.
            if (processes == null) {
                processListTable.setVisibility(View.VISIBLE);
                processListTable.animate()
                        .alpha(1.0f)
                        .setDuration(shortAnimationDuration);

                processListTableSpinner.setVisibility(View.GONE);
            } else {
                String line;

                String[] tokens;

                BufferedReader bufferedReader = new BufferedReader(new StringReader(processes));
                // The new output replaces the rows of the previous refresh.
                processListTable.removeAllViews();
                try {
                    // row counts every line read, including the first. Each row is inserted at
                    // index row, so the table order matches the order of the output.
                    int row = 0;
                    while ((line = bufferedReader.readLine()) != null) {
                        final TableRow tableRow = new TableRow(DashboardActivity.this);
                        TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT);
                        // A weight sum of 5 with five children each weighted 1.0 gives every
                        // column an equal share of the width.
                        tableRow.setWeightSum(5);
                        tableRow.setLayoutParams(tableRowParams);

                        TableRow.LayoutParams elementParams = new TableRow.LayoutParams(
                                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                        // The vertical margins are raw pixels, not dp.
                        elementParams.setMargins(0, 12, 0, 12);

                        if (row == -1) {
                            //Skip header
                        } else {
                            // Trimmed and split on runs of whitespace; tokens 0 to 3 are pid,
                            // %CPU, %MEM and command.
                            tokens = line.trim().split("\\s+");

                            final TextView txtPid = new TextView(DashboardActivity.this);
                            txtPid.setText(tokens[0]);
                            txtPid.setGravity(Gravity.CENTER_HORIZONTAL);
                            txtPid.setTextSize(16);
                            txtPid.setLayoutParams(elementParams);

                            TextView txtCpu = new TextView(DashboardActivity.this);
                            txtCpu.setText(tokens[1]);
                            txtCpu.setGravity(Gravity.CENTER_HORIZONTAL);
                            txtCpu.setTextSize(16);
                            txtCpu.setLayoutParams(elementParams);

                            TextView txtMem = new TextView(DashboardActivity.this);
                            txtMem.setText(tokens[2]);
                            txtMem.setGravity(Gravity.CENTER_HORIZONTAL);
                            txtMem.setTextSize(16);
                            txtMem.setLayoutParams(elementParams);

                            TextView txtCommand = new TextView(DashboardActivity.this);
                            txtCommand.setText(tokens[3]);
                            txtCommand.setGravity(Gravity.CENTER_HORIZONTAL);
                            txtCommand.setTextSize(16);
                            txtCommand.setLayoutParams(elementParams);

                            ImageView imgKillProcess = new ImageView(DashboardActivity.this);
                            imgKillProcess.setImageResource(R.drawable.ic_kill_process);
                            imgKillProcess.setLayoutParams(elementParams);

                            // Copy captured for the click handler: finalTokens[0] is the pid
                            // passed to kill, and finalTokens[3] is the name shown in the dialog.
                            final String[] finalTokens = tokens;
                            imgKillProcess.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new AlertDialog.Builder(DashboardActivity.this)
                                            .setTitle(getResources().getString(R.string.kill_process_confirm_title))
                                            .setMessage(String.format(getResources().getString(R.string.kill_process_confirm_message), finalTokens[3]))
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    SshConnection.getInstance().execCommandWithSudo(String.format("kill %s", finalTokens[0]));
                                                    Analytics.sendEvent(DashboardActivity.this, "Login", "Process Killed");

                                                    // Refreshes so the list reflects the kill; this is
                                                    // skipped when the connection has gone.
                                                    if (SshConnection.getInstance().isConnected()) {
                                                        updateDashboard();
                                                    }
                                                }})
                                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) { }})
                                            .create().show();
                                }
                            });

                            // Even rows, including the header at 0, get a grey background, which
                            // stripes the table.
                            if (row % 2 == 0) {
                                tableRow.setBackgroundColor(Color.rgb(221, 221, 221));
                            }

                            TextView txtKillProcess = new TextView(DashboardActivity.this);

                            // Row 0 becomes the header. Its cells are bolded, and the CPU and MEM
                            // text is replaced with localized labels. PID and command keep the
                            // text read from the line. The last column gets a text label instead
                            // of a kill icon.
                            if (row == 0) {
                                txtPid.setTypeface(null, Typeface.BOLD);
                                txtCpu.setTypeface(null, Typeface.BOLD);
                                txtCpu.setText(getString(R.string.table_header_cpu));
                                txtMem.setTypeface(null, Typeface.BOLD);
                                txtMem.setText(getString(R.string.table_header_mem));
                                txtCommand.setTypeface(null, Typeface.BOLD);
                                txtKillProcess.setText(getString(R.string.table_header_kill));
                                txtKillProcess.setGravity(Gravity.CENTER_HORIZONTAL);
                                txtKillProcess.setTextSize(16);
                                txtKillProcess.setLayoutParams(elementParams);
                                txtKillProcess.setTypeface(null, Typeface.BOLD);
                            }

                            tableRow.addView(txtPid);
                            tableRow.addView(txtCpu);
                            tableRow.addView(txtMem);
                            tableRow.addView(txtCommand);
                            if (row != 0) {
                                tableRow.addView(imgKillProcess);
                            } else {
                                tableRow.addView(txtKillProcess); //Table header
                            }

                            processListTable.addView(tableRow, row);
                        }
                        row++;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "Processes: "+processes);

                processListTable.setVisibility(View.VISIBLE);
                processListTable.animate()
                        .alpha(1.0f)
                        .setDuration(shortAnimationDuration);

                processListTableSpinner.setVisibility(View.GONE);
            }
        }

        /**
         * Hides the table with alpha 0 so onPostExecute can fade it in, and shows the spinner
         * while the command runs.
         */
        protected void onPreExecute() {
            processListTable.setVisibility(View.GONE);
            processListTable.setAlpha(0.0f);

            processListTableSpinner.setVisibility(View.VISIBLE);
        }
    }
}
