/*
 * Routes app start through a privacy-consent step before opening GameActivity. Once the window is
 * attached, a previously shown dialog means consent is recorded and the game starts at once.
 * Otherwise showPrivacyDialog either skips the prompt for one publish channel or shows
 * PrivacyDialog and starts the game after it is dismissed. startGame always finishes this
 * activity.
 */
package com.obsatix.notifylib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obsatix.publish.IPublishChannel;
import com.obsatix.publish.PublishImpl;

import org.obsatix.utils.DeveiceUtil;

public class StartActivity extends Activity {
    /**
     * Static handle set in onCreate and cleared in onDestroy, so it is non-null only while an
     * instance is alive.
     */
    public static StartActivity mInstance;
    protected IPublishChannel m_gamePublisher = null;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
    }

    @Override // android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    @Override // android.app.Activity
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check runs after onCreate, once a window exists for the dialog to attach to.
        if (!PrivacyDialog.hasShowPrivacyDialog(this)) {
            showPrivacyDialog();
        } else {
            DeveiceUtil.SetAgreePrivateAlert(true);
            startGame();
        }
    }

    public IPublishChannel getPublisher() {
        // Created lazily on first call and then reused for this activity's lifetime.
        if (this.m_gamePublisher == null) {
            this.m_gamePublisher = new PublishImpl();
        }
        return this.m_gamePublisher;
    }

    private void showPrivacyDialog() {
        // This channel shows its own privacy prompt, so the game's dialog is skipped
        if ("ams_cn_qy".equals(getPublisher().getPublishChannel())) {
            Log.e("StartActivity", "================handleLog => 不需要展示游戏自己的隐私弹窗");
            DeveiceUtil.SetAgreePrivateAlert(true);
            startGame();
            return;
        }
        PrivacyDialog dialog = new PrivacyDialog(this);
        // The listener does not check which choice closed the dialog; any dismissal leads to
        // startGame.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public void onDismiss(DialogInterface dialogInterface) {
                StartActivity.this.startGame();
            }
        });
        dialog.show();
    }

    private void startGame() {
        Intent intent = new Intent();
        intent.setClass(this, GameActivity.class);
        startActivity(intent);
        // Finishing here means back from the game does not return to this screen; passing 0 and 0
        // next turns off the switch animation.
        finish();
        overridePendingTransition(0, 0);
    }
}
