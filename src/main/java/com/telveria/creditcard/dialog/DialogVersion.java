/*
 * Shows an update prompt with version, size and change notes, and drives download and install from
 * a single button. The first tap requests storage permission through the hosting MainActivity if
 * it is missing. Otherwise it starts UpdateService with the download URL, swaps the button row for
 * a progress bar and registers MyReceiver once for progress broadcasts. The receiver turns
 * progress -1 into a retry button and 100 into an install button, and any other value updates the
 * bar. A tap on install opens the package installer, and the receiver is unregistered when the
 * dialog leaves the window.
 */
package com.telveria.creditcard.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveria.creditcard.R;
import com.telveria.creditcard.service.UpdateService;
import com.telveria.creditcard.view.MainActivity;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 更新界面窗口
 *
 */

public class DialogVersion extends Dialog
{

    private NumberProgressBar numberProgressBar;
    String type;
    /**
     * Sent to UpdateService as the "apkUrl" extra.
     */
    String updateUrl;
    String updateContent;

    /**
     * Inner class, so it can reach the dialog's progress bar and buttons directly.
     */
    public class MyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent.getExtras();

            // Bundle方式直接获取值
            int progress = bundle.getInt("count");
            // On failure the label is no longer the install text, so the next tap starts the
            // download again.
            if (progress == -1)
            {// 下载失败
                numberProgressBar.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                btnUpdate.setText("重新下载");
            } else if (progress == 100)
            {// 下载完毕，安装...
                // The click handler compares against this exact label to choose install over
                // download.
                btnUpdate.setText("安装");
                numberProgressBar.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
            } else
            {
                numberProgressBar.setProgress(progress);
            }

        }

    }

    /**
     * Null until the first download; when non-null it is registered, which keeps registration to
     * one and tells onDetachedFromWindow what to unregister.
     */
    private MyReceiver receiver = null;


    Context context;
    String versionName; // 版本号信息
    String apkSize; // apk文件大小

    TextView tvVersionName;
    TextView tvUpdateContent;
    Button btnUpdate;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Without version info, initView sets no text, because empty or null strings are skipped.
     */
    public DialogVersion(Context context)
    {
        super(context, R.style.dialogStyle);
        this.context = context;
    }

    /**
     * 带版本信息的构造函数
     */
    public DialogVersion(Context context, String versionName, String apkSize, String updateContent, String updateUrl, String type)
    {
        super(context, R.style.dialogStyle);
        this.context = context;
        this.versionName = versionName;
        this.apkSize = apkSize;
        this.updateContent = updateContent;
        this.updateUrl = updateUrl;
        this.type = type;
    }

    private void initView()
    {

        setContentView(R.layout.dialog_version);

        tvVersionName = (TextView) findViewById(R.id.tv_versionName);
        tvUpdateContent = (TextView) findViewById(R.id.tv_update_content);
        btnUpdate = (Button) findViewById(R.id.btn_update);
        buttonLayout = (LinearLayout) findViewById(R.id.btn_lay);
        numberProgressBar = (NumberProgressBar) findViewById(R.id.number_progress_bar);

        // The back key cannot dismiss the prompt.
        setCancelable(false);

        //设置对话框的点击事件
        btnUpdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The button label serves as the state: only after the receiver sets it at 100%
                // does a tap install.
                if (btnUpdate.getText().toString().equals("安装"))
                {
                    //通过Intent安装APK文件
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Install reads a fixed file name in the external storage root, so the
                    // download has to write to that same path.
                    File file = new File(android.os.Environment.getExternalStorageDirectory(), "huanlema.apk");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {//如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri contentUri = FileProvider.getUriForFile(context, "com.telveria.creditcard", file);// 在AndroidManifest中的android:authorities值
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else
                    {
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }

                    context.startActivity(intent);
                } else
                {
                    // The permission request casts the context to MainActivity, so the dialog
                    // needs that activity as its context. This tap does nothing more, and the
                    // download starts on a later tap once permission is granted.
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        //没有存储权限的话，先申请
                        EasyPermissions.requestPermissions((MainActivity) context, "需要存储权限", 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else
                    {
                        //有存储权限的话就直接下载
                        //下载最新的版本程序
                        Intent intent = new Intent(context, UpdateService.class);
                        intent.putExtra("apkUrl", updateUrl);

                        context.startService(intent);

                        // Hides the button row until the receiver reports failure or completion.
                        buttonLayout.setVisibility(View.GONE);
                        numberProgressBar.setVisibility(View.VISIBLE);
                        //动态注册广播接收器，只注册一次，对话框移除时注销
                        if (receiver == null)
                        {
                            receiver = new MyReceiver();
                            IntentFilter intentFilter = new IntentFilter();
                            // Must match the action that UpdateService's progress broadcasts
                            // carry.
                            intentFilter.addAction("com.telveria.creditcard.service.UpdateService");
                            // Registered on the dialog's context, which is also what unregisters
                            // it on detach.
                            DialogVersion.this.context.registerReceiver(receiver, intentFilter);
                        }
                    }
                }
            }
        });

        if (!TextUtils.isEmpty(versionName))
        {
            // Heading made of the version name and size in full-width parentheses; it is skipped
            // when the version name is empty.
            tvVersionName.setText("发现新版本 " + versionName + "（" + apkSize + "）");
        }

        //允许换行
        if (!TextUtils.isEmpty(updateContent))
        {
            // Each semicolon becomes a line break, so "a;b" shows on two lines.
            tvUpdateContent.setText(updateContent.replace(";", "\n"));
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (receiver != null)
        {
            context.unregisterReceiver(receiver);
            // Reset so that a later download registers a fresh receiver.
            receiver = null;
        }
    }

    /**
     * Row with the update button; hidden during a download and shown again by the receiver.
     */
    LinearLayout buttonLayout;


}
