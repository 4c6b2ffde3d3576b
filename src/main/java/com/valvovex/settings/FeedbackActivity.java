/*
 * Collects a feedback message and hands it to an e-mail app. The send button trims the text and
 * refuses an empty message with a notice. Otherwise it starts an ACTION_SENDTO mailto intent
 * carrying the subject and message, and closes this screen once an app has accepted it.
 */
package com.valvovex.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import com.valvovex.base.BaseActivity;
import com.valvovex.largelauncher.R;
import com.valvovex.view.DialogUtils;

/**
 * Feedback: the user writes a message, which is handed to an e-mail app addressed to the
 * developers.
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        EditText messageText = (EditText) findViewById(R.id.feedback_text);
        findViewById(R.id.send).setOnClickListener(v -> {
            String message = messageText.getText().toString().trim();
            // Trimming first means a message of only spaces or line breaks counts as empty.
            if (message.isEmpty()) {
                DialogUtils.showNotice(this, R.string.feedback_empty);
                return;
            }
            // ACTION_SENDTO with a mailto URI is only matched by apps that handle mailto, so the
            // chooser is limited to e-mail apps.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
            intent.putExtra(Intent.EXTRA_TEXT, message);
            try {
                startActivity(intent);
                // The screen finishes only after startActivity returns without throwing.
                finish();
            } catch (ActivityNotFoundException e) {
                // Without a mail app the screen stays open and the typed message is kept.
                DialogUtils.showNotice(this, R.string.feedback_no_mail_app);
            }
        });
    }
}
