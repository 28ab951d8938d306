/*
 * The privacy-consent dialog shown on a first start. Confirm records consent, so later starts skip
 * the dialog; cancel only closes it, so the next start asks again.
 */
package com.obsatix.notifylib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obsatix.publish.IChannelPrivacyRule;

import org.obsatix.utils.DeveiceUtil;

/**
 * Consent is stored as a boolean in the "privacy" preferences file, which survives restarts, while
 * DeveiceUtil's flag lives only in memory for this process.
 */
public class PrivacyDialog extends Dialog {
    private static final String PREFS_NAME = "privacy";
    private static final String KEY_AGREED = "hasShowPrivacyDialog";

    public PrivacyDialog(Activity activity) {
        super(activity);
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must define title, textView, confirm and cancel, or findViewById returns null
        // and the casts below throw.
        setContentView(R.layout.dialog_privacy);
        ((TextView) findViewById(R.id.title)).setText(R.string.privacy_dialog_title);
        ((TextView) findViewById(R.id.textView)).setText(IChannelPrivacyRule.PRIVACY_ANDROID_CN);
        TextView confirm = findViewById(R.id.confirm);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // apply() writes to disk in the background, but the in-memory value is updated at
                // once, so hasShowPrivacyDialog sees true right after the click.
                getPrefs(getContext()).edit().putBoolean(KEY_AGREED, true).apply();
                // Sets the process-wide flag at the same time as the stored value; neither one
                // replaces the other.
                DeveiceUtil.SetAgreePrivateAlert(true);
                dismiss();
            }
        });
        TextView cancel = findViewById(R.id.cancel);
        cancel.setText(R.string.dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Cancel stores nothing and leaves the flag untouched, so the next start shows the
                // dialog again.
                dismiss();
            }
        });
    }

    /**
     * True only after confirm has been pressed; a dialog shown and then cancelled still reads
     * false.
     */
    public static boolean hasShowPrivacyDialog(Context context) {
        return getPrefs(context).getBoolean(KEY_AGREED, false);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
