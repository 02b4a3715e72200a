/*
 * Shows a non-cancelable update dialog inside this activity and picks, when the activity is
 * created, between a download prompt and an install prompt, based on a version string saved
 * through OaidHelper. The download URL and MD5 arrive as intent extras and are kept in static
 * StringUtils fields, so callbacks that get no arguments can reach them. In the download prompt,
 * the action button first checks the storage write permission. Once it is granted, directly or
 * through onRequestPermissionsResult, startDownload runs a DownloadTask whose callback drives the
 * progress bar and size texts, then turns the button into an install button. The install prompt
 * scans the download folder for a file named with the saved version and falls back to the download
 * prompt if none matches. A Timer, started when showUpdateDialog first builds its dialog, rotates
 * tips through a Handler until onDestroy cancels it.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.DownloadTask;
import com.xy.common.xysdk.UpdateChecker;
import com.xy.common.xysdk.DebugLog;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.PermissionUtil;
import com.xy.common.xysdk.util.OaidHelper;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.ButtonStyleUtil;
import com.xy.common.xysdk.util.EventReporter;
import com.xy.common.xysdk.widget.XY_SpringProgressView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the dialogs rather than drawing its own screen content beyond the layout set in onCreate;
 * all view fields below point into whichever dialog view was inflated last.
 */
public class DownloadUpActivity extends BaseControlActivity {
    /**
     * Set to this activity in onCreate; it is cast to Activity for the permission check, so it
     * must stay an Activity.
     */
    private Context context;
    /**
     * These view fields are assigned by both showUpdateDialog and showDownloadCompleteDialog, so
     * later calls work on the most recently inflated dialogView.
     */
    private RelativeLayout mainLayout;
    private RelativeLayout downloadingLayout;
    private RelativeLayout finishedLayout;
    private TextView percentText;
    private XY_SpringProgressView progressView;
    private TextView titleText;
    private TextView contentText;
    private TextView sizeText;
    private TextView contextText;
    private TextView actionButton;
    /**
     * Created in startTipRotation and cancelled in onDestroy; it stays null on the install-prompt
     * path, which never starts the rotation.
     */
    Timer refreshTimer;
    /**
     * Shown one at a time in contentText, in order, by the Handler in startTipRotation.
     */
    String[] tips = new String[]{"马不停蹄更新中，快乐游戏马上来！", "建议wifi环境更新下载游戏~", "更新遇到问题，可以联系客服哦！"};
    private View dialogView;
    /**
     * Replaced by every startDownload call; showDownloadCompleteDialog sets one built with empty
     * strings so checkDownloadedFiles has a task to install through.
     */
    private DownloadTask downloadTask;
    private View bgView;
    /**
     * Null until the first dialog is built; showUpdateDialog only inflates and styles views while
     * it is still null.
     */
    AlertDialog dialog = null;
    /**
     * Read once in onCreate; an empty value selects the download prompt, and the install button's
     * click handler logs it.
     */
    private String savedVersion = "";
    /**
     * Index of the next tip to show; it wraps back to 0 after the last tip.
     */
    int tipIndex = 0;
    static AlertDialog sharedDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getId(this, "layout", "activity_download_up"));
        context = DownloadUpActivity.this;
        // Stored statically because onRequestPermissionsResult and checkDownloadedFiles take no
        // URL or MD5 of their own.
        StringUtils.downloadUrl = getIntent().getStringExtra("downloadUrl");
        StringUtils.fileMd5 = getIntent().getStringExtra("fileMd5");
        savedVersion = OaidHelper.getSavedVersion(DownloadUpActivity.this);
        // An empty saved version means no pending download, so the update prompt is shown; any
        // other value goes to the install prompt.
        if (savedVersion.equals("") && savedVersion != null) {
            showUpdateDialog(StringUtils.downloadUrl,StringUtils.fileMd5);
        }else {
            showDownloadCompleteDialog();
        }
    }

    /**
     * The first call inflates, styles and wires the dialog; later calls reuse those views and only
     * reset the title, button and backgrounds before showing. The click listener captures this
     * call's URL and MD5.
     */
    private void showUpdateDialog(final String downloadUrl, final String fileMd5) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context).create();
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogView = LayoutInflater.from(context).inflate(ResourceUtils.getId(context, "layout", "xyyou2_update"), null);
            bgView = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_view_bg_update"));
            mainLayout = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_rl_mainUI_update"));
            downloadingLayout = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_rl_downloading_update"));
            finishedLayout = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_rl_showtext_update"));
            percentText = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_tv_percent_update"));
            progressView = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_progress_update"));
            titleText = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_tv_title_update"));
            contentText = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_tv_content_update"));
            TextView problemText = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_tv_problem_update"));
            sizeText = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_tv_size_update"));
            contextText = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_tv_context_update"));
            actionButton = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_btn_action_update"));
            // Checked only when the dialog is first built: the first text appears when the active
            // network is of mobile type, the second otherwise, including when there is no active
            // network.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                contextText.setText("当前为移动网络，建议连WIFI后立即更新，畅玩新版。");
            } else {
                contextText.setText("发现游戏新版本，立即更新即刻畅玩。");
            }
            ButtonStyleUtil.setImageBackground(context, bgView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
            mainLayout.setBackground(ButtonStyleUtil.createBackground(context, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            ButtonStyleUtil.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
            ButtonStyleUtil.setTextStyle(contentText, XYTheme.buttonSize, XYTheme.supportColor);
            ButtonStyleUtil.setTextStyle(contextText, XYTheme.accountSize, XYTheme.secondaryColor);
            ButtonStyleUtil.setTextStyle(percentText, XYTheme.buttonSize, XYTheme.secondaryColor);
            ButtonStyleUtil.setTextStyle(problemText, XYTheme.buttonSize, XYTheme.secondaryColor);
            ButtonStyleUtil.setTextStyle(sizeText, XYTheme.buttonSize, XYTheme.secondaryColor);
            ButtonStyleUtil.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
            actionButton.setBackground(ButtonStyleUtil.createBackground(context, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            // Matches onProgress, which reports whole percent values, so a progress of 100 fills
            // the bar.
            progressView.setMaxCount(100);
            // Runs only inside the first-build branch, so repeated calls do not start extra
            // timers.
            startTipRotation();
            problemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, XYServiceActivity.class));
                }
            });
        }
        // When the dialog is already showing nothing is reset, so a call made during a download
        // leaves its layout and listener alone.
        if (!dialog.isShowing()) {
            // Restores the small dialog size, since startDownload switches these backgrounds to
            // the larger UI size.
            ButtonStyleUtil.setImageBackground(context, bgView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
            mainLayout.setBackground(ButtonStyleUtil.createBackground(context, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            titleText.setText("游戏更新提示");
            actionButton.setText("立即更新");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDownloadIfPermitted((Activity) context, downloadUrl, fileMd5);
                }
            });
            dialog.show();
            // The custom view is set after show(), because AlertDialog installs its own content
            // when it is first shown and this call replaces it.
            dialog.setContentView(dialogView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The download starts here only when PermissionUtil returns 0, using the URL and MD5 kept
        // in StringUtils, because this callback has no access to the values captured by the
        // button.
        if (PermissionUtil.checkPermissionsResult(this, requestCode, permissions, grantResults) == 0) {
            startDownload(StringUtils.downloadUrl, StringUtils.fileMd5);
        }
    }

    /**
     * A check result of 0 starts the download at once; any other result starts nothing here,
     * leaving onRequestPermissionsResult to start it.
     */
    private void startDownloadIfPermitted(Activity activity, String downloadUrl, String fileMd5) {
        int check = PermissionUtil.checkPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE", XYSdk.XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        if (check == 0) {
            startDownload(downloadUrl, fileMd5);
        }
    }

    private static long lastStartTime;

    /**
     * Switches the dialog to the downloading layout at the larger UI size, then builds and starts
     * a new DownloadTask whose callback updates this dialog and finally shows the install button.
     */
    private void startDownload(String downloadUrl, String fileMd5) {
        // Start time is static and taken before the download begins, so onFinish can report the
        // whole duration in whole seconds. For example, a start at 10,000 ms and a finish at
        // 73,500 ms gives 63.
        lastStartTime = System.currentTimeMillis();
        // The progress area is shown and the finished text hidden; onFinish reverses both.
        downloadingLayout.setVisibility(View.VISIBLE);
        finishedLayout.setVisibility(View.GONE);
        titleText.setText("游戏正在更新中");
        ButtonStyleUtil.setImageBackground(context, bgView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        mainLayout.setBackground(ButtonStyleUtil.createBackground(context, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        // The title argument comes from a string resource, and the fourth argument is passed
        // empty.
        downloadTask = new DownloadTask(context, downloadUrl, context.getResources().getString(ResourceUtils.getId(context, "string", "xyyou_download_title")), "", fileMd5);
        // onProgress receives the progress as a percent with the current and total sizes.
        // onFinish is called when the download has finished.
        downloadTask.callback = new UpdateChecker.UpdateCallback() {
            @Override
            public void onProgress(int current, String currentSize, String totalSize) {
                EventReporter.log("progress = " + current);
                if (progressView != null) {
                    progressView.setCurrentCount(current);
                    percentText.setText(current + "%");
                }
                // With currentSize "12.5" and totalSize "80", the label reads "12.5M/80M".
                sizeText.setText(currentSize + "M/" + totalSize + "M");
            }

            @Override
            public void onFinish() {
                if (progressView != null) {
                    progressView.setCurrentCount(100);
                    percentText.setText("100%");
                }
                long nowTime = System.currentTimeMillis();
                long spends = (nowTime - lastStartTime) / 1000;
                // Reports the elapsed whole seconds after the "PackUpdateTime-" prefix, for
                // example "PackUpdateTime-63".
                StringUtils.openisclick(context, "1", "", "PackUpdateTime-"+spends, "1");
                // Returns to the finished layout and the small dialog size used by the prompt.
                downloadingLayout.setVisibility(View.GONE);
                finishedLayout.setVisibility(View.VISIBLE);
                ButtonStyleUtil.setImageBackground(context, bgView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                mainLayout.setBackground(ButtonStyleUtil.createBackground(context, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
                titleText.setText("游戏下载完毕");
                actionButton.setText("点击安装");
                // The age line is added only when settings exist and game_age_notice is non-empty
                // and not "0"; a value of "12" appends a second line containing 12.
                if (XYSdk.settings==null||TextUtils.isEmpty(XYSdk.settings.game_age_notice)||TextUtils.equals(XYSdk.settings.game_age_notice, "0")){
                    contextText.setText("大人久等啦，赶紧安装更新开启新征程吧！");
                }else {
                    contextText.setText("大人久等啦，赶紧安装更新开启新征程吧！\n本游戏适合"+XYSdk.settings.game_age_notice+"岁以上玩家");
                }
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Installs through the same task that finished the download, since
                        // downloadTask is not reassigned before this click.
                        downloadTask.install();
                    }
                });
            }
        };
        downloadTask.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread, so it no longer sends messages to a Handler whose views belong
        // to the destroyed activity.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    // Cycles through the tips every few seconds on the main thread.
    private void startTipRotation() {
        // The Handler is bound to the looper of the thread that calls this method, so text changes
        // run there while the Timer thread only sends messages.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // With tipIndex 2 and three tips, tips[2] is shown, the index becomes 3, and the
                // check below resets it to 0.
                contentText.setText(tips[tipIndex++]);
                if (tipIndex >= tips.length) {
                    tipIndex = 0;
                }
                // Returning false lets the Handler's own handleMessage run as well; the Handler
                // here adds nothing to it.
                return false;
            }
        });
        // The first tip appears after 5 ms, then a new one every 4000 ms.
        long delay = 5;
        long interval = 4000;
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                // The callback ignores what, so any value would rotate the tip.
                message.what = 0;
                handler.sendMessage(message);
            }
        }, delay, interval);
    }

    /**
     * A file whose name contains the saved version is installed and every other entry is deleted.
     * When no file matches, the saved version is reset to empty and the update prompt is requested.
     */
    public void checkDownloadedFiles() {
        // Re-read here instead of using the field, so the latest saved value decides the match.
        String savedVersion = OaidHelper.getSavedVersion(this);
        File apkDir;
        // From Android Q on, the app-specific Downloads directory holds apkDownloads; earlier
        // versions use a public external-storage directory of that name.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            apkDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "apkDownloads");
        } else {
            apkDir = new File(Environment.getExternalStoragePublicDirectory("apkDownloads") + "");
        }
        // The fallback runs only when the path neither exists nor is a directory.
        if (!apkDir.exists() && !apkDir.isDirectory()) {
            System.out.println("//不存在");
            OaidHelper.setSavedVersion(this, "");
            // Dismissing first lets showUpdateDialog pass its isShowing check; because dialog is
            // already set, it reuses the current views and only resets title, button and listener.
            dialog.dismiss();
            showUpdateDialog(StringUtils.downloadUrl,StringUtils.fileMd5);
        } else {
            // An existing but empty folder gets the same fallback as a missing one.
            if (apkDir.listFiles().length == 0) {
                OaidHelper.setSavedVersion(this, "");
                dialog.dismiss();
                showUpdateDialog(StringUtils.downloadUrl,StringUtils.fileMd5);
            } else {
                // Matching and non-matching entries are handled in one pass, so a matching file
                // can be installed while other files are being deleted. Only when none matches is
                // the saved version cleared and the update prompt shown.
                boolean installed = false;
                for (File file : apkDir.listFiles()) {
                    String name = file.getName();
                    // Matching is by substring, so a saved version "1.2" matches a file named
                    // "game_1.2.apk"; each matching file triggers its own installFile call.
                    if (file.isFile() && name.contains(savedVersion)) {
                        DebugLog.error("==1234" + savedVersion);
                        // The saved version string, not the file, is passed to installFile.
                        downloadTask.installFile(this, savedVersion);
                        installed = true;
                    } else {
                        file.delete();
                    }
                }
                if (!installed) {
                    OaidHelper.setSavedVersion(this, "");
                    dialog.dismiss();
                    showUpdateDialog(StringUtils.downloadUrl, StringUtils.fileMd5);
                }
            }
        }
    }

    /**
     * Unlike showUpdateDialog, this builds a new dialog and inflates fresh views on every call,
     * then shows the finished layout with an install button.
     */
    private void showDownloadCompleteDialog() {
            dialog = new AlertDialog.Builder(context).create();
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogView = LayoutInflater.from(context).inflate(ResourceUtils.getId(context, "layout", "xyyou2_update"), null);
            bgView = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_view_bg_update"));
            mainLayout = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_rl_mainUI_update"));
            downloadingLayout = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_rl_downloading_update"));
            finishedLayout = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_rl_showtext_update"));
            percentText = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_tv_percent_update"));
            progressView = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_progress_update"));
            titleText = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_tv_title_update"));
            contentText = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_tv_content_update"));
            TextView problemText = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_tv_problem_update"));
            sizeText = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_tv_size_update"));
            contextText = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_tv_context_update"));
            actionButton = dialogView.findViewById(ResourceUtils.getId(context, "id", "xy_btn_action_update"));
            ButtonStyleUtil.setImageBackground(context, bgView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
            mainLayout.setBackground(ButtonStyleUtil.createBackground(context, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            ButtonStyleUtil.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
            ButtonStyleUtil.setTextStyle(contentText, XYTheme.buttonSize, XYTheme.supportColor);
            ButtonStyleUtil.setTextStyle(contextText, XYTheme.accountSize, XYTheme.secondaryColor);
            ButtonStyleUtil.setTextStyle(percentText, XYTheme.buttonSize, XYTheme.secondaryColor);
            ButtonStyleUtil.setTextStyle(problemText, XYTheme.buttonSize, XYTheme.secondaryColor);
            ButtonStyleUtil.setTextStyle(sizeText, XYTheme.buttonSize, XYTheme.secondaryColor);
            ButtonStyleUtil.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
            actionButton.setBackground(ButtonStyleUtil.createBackground(context, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            downloadingLayout.setVisibility(View.VISIBLE);
            finishedLayout.setVisibility(View.GONE);
            ButtonStyleUtil.setImageBackground(context, bgView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                // These lines override the visibility and size set just above, leaving the
                // finished layout at the small dialog size.
                downloadingLayout.setVisibility(View.GONE);
                finishedLayout.setVisibility(View.VISIBLE);
                ButtonStyleUtil.setImageBackground(context, bgView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                mainLayout.setBackground(ButtonStyleUtil.createBackground(context, mainLayout, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
                titleText.setText("游戏下载完毕");
                actionButton.setText("点击安装");
                // Unlike onFinish, this text has no age line.
                contextText.setText("大人久等啦，赶紧安装更新开启新征程吧！");
                dialog.show();
                dialog.setContentView(dialogView);
            // The listener is attached after show(); a click checks the download folder, and any
            // exception from that check starts a new download with the stored URL and MD5.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DebugLog.error("=="+savedVersion);
                    try {
                        if (savedVersion!=null){
                            checkDownloadedFiles();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        // Reached only when checkDownloadedFiles throws, so the user gets a new
                        // download in place of an install.
                        startDownload(StringUtils.downloadUrl,StringUtils.fileMd5);
                        DebugLog.error("=="+e.toString());
                    }
                }
            });
            // Built with empty strings so checkDownloadedFiles has a task to call installFile on;
            // startDownload replaces it if a download starts.
            downloadTask = new DownloadTask(context, "", "", "", "");
    }
}
