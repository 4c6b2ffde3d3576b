/*
 * Shows a share panel for the ShareData passed in the launch intent and hands its title and text,
 * plus a bundled image, to a chosen messaging app. launch() parcels the data under the "shareData"
 * extra, and onCreate reads it back, binds the click handlers and puts the image at
 * SHARE_IMAGE_PATH. Each button builds an explicit intent for one app's component. When that
 * component is not installed, a notice is shown instead, and a failed start is only logged.
 */
package com.valvovex.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvovex.common.util.CommonUtil;
import com.valvovex.common.util.SystemUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.utils.StoragePaths;
import com.valvovex.view.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends Activity {
    /**
     * One fixed path for every launch: copyShareImage writes it, and the Twitter and WeChat
     * handlers read it.
     */
    private static final String SHARE_IMAGE_PATH = StoragePaths.imageDir + "/share.jpg";
    /**
     * Set in onCreate from the launch intent; share and shareToWechatTimeLine read its title and
     * text.
     */
    private ShareData shareData;

    public static void launch(Activity activity, ShareData shareData) {
        Intent intent = new Intent(activity, ShareActivity.class);
        // This key must match the one read back in onCreate.
        intent.putExtra("shareData", shareData);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareData = getIntent().getParcelableExtra("shareData");
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);
        // A tap anywhere on the root content view closes the panel.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Called on every create; the exists() check inside makes every call after a successful
        // copy return without touching the assets.
        copyShareImage();
    }

    // Copies the bundled share image from the assets to storage, once.
    private boolean copyShareImage() {
        try {
            File shareImageFile = new File(SHARE_IMAGE_PATH);

            if (shareImageFile.exists())
                return true;

            if (!shareImageFile.getParentFile().exists())
                shareImageFile.getParentFile().mkdirs();

            // createNewFile returns false instead of failing if the file already appeared; the
            // FileOutputStream below truncates it either way.
            shareImageFile.createNewFile();

            // Both streams close even when the copy fails.
            try (InputStream is = getAssets().open("share.jpg");
                 OutputStream os = new FileOutputStream(shareImageFile)) {
                byte[] buf = new byte[1024];
                int len;
                // Copies up to 1024 bytes per pass; read returns -1 at the end of the asset, which
                // ends the loop.
                for (len = is.read(buf); len > 0; len = is.read(buf)) {
                    os.write(buf, 0, len);
                }
                os.flush();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partial file would pass the exists() check above on every later launch.
            new File(SHARE_IMAGE_PATH).delete();
        }
        return false;
    }

    @OnClick({R.id.line, R.id.twitter})
    public void share(View view) {
        // Both branches send the same text: the title, a space, then the body, e.g. title "News"
        // and text "Hi" give "News Hi".
        String shareText = shareData.title + " " + shareData.text;
        // Line gets the text only, while Twitter also gets the image file; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.twitter:
                shareToTwitter(shareText, new File(SHARE_IMAGE_PATH));
                break;
            case R.id.line:
                shareToLine(shareText);
                break;
        }
    }

    @OnClick(R.id.wechat)
    public void shareToWechatTimeLine() {
        // The list holds just the one shared image, though shareImagesToWechat accepts several.
        File imageFile = new File(SHARE_IMAGE_PATH);
        List<File> files = new ArrayList<File>();
        files.add(imageFile);
        String text = shareData.title + " " + shareData.text;
        shareImagesToWechat(text, files);
    }

    /**
     * An explicit component can still be missing at start time; that case is logged and the panel
     * stays open.
     */
    private void launchIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void shareToTwitter(String textToShare, File photoFile) {
        ComponentName component = new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
        shareImageTo(component, textToShare, photoFile);
    }

    public void shareToLine(String textToShare) {
        ComponentName component = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
        // Checked before the intent is built, so a missing app shows app_not_installed instead of
        // failing silently.
        if (!SystemUtil.isComponentAvailable(this, component)) {
            DialogUtils.showNotice(this, R.string.app_not_installed);
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(component);
        intent.setAction(Intent.ACTION_SEND);
        // Plain text only; this path attaches no image.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, textToShare);
        launchIntent(intent);
    }

    public void shareImagesToWechat(String text, List<File> imageFiles) {
        // Returns silently, with no notice, when there is no text or no file to send.
        if (TextUtils.isEmpty(text) || CommonUtil.isEmptyCollection(imageFiles)) {
            return;
        }
        ComponentName component = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        if (!SystemUtil.isComponentAvailable(this, component)) {
            DialogUtils.showNotice(this, R.string.app_not_installed);
            return;
        }
        // Each file becomes a file: URI, one per image, in list order.
        ArrayList<Uri> photoUris = new ArrayList<Uri>(imageFiles.size());
        for (File imageFile : imageFiles) {
            photoUris.add(Uri.fromFile(imageFile));
        }
        Intent shareIntent = new Intent();
        shareIntent.setComponent(component);
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        // The text travels under the "Kdescription" extra key, not EXTRA_TEXT.
        shareIntent.putExtra("Kdescription", text);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photoUris);
        launchIntent(shareIntent);
    }

    /**
     * Used by shareToTwitter: after the same availability check it sends one image, with the
     * message as EXTRA_TEXT, to the given component.
     */
    public void shareImageTo(ComponentName component, String message, File photoFile) {
        if (!SystemUtil.isComponentAvailable(this, component)) {
            DialogUtils.showNotice(this, R.string.app_not_installed);
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(component);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photoFile));
        launchIntent(intent);
    }

    /**
     * Parcelable payload carried to this activity in the intent; in this activity only title and
     * text are read.
     */
    public static class ShareData implements Parcelable {
        public int type;
        public String text;
        public String title;
        public int flags;
        public String url;

        /**
         * getParcelableExtra in onCreate uses this to rebuild the object from the parcel.
         */
        public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
            @Override
            public ShareData createFromParcel(Parcel source) {
                return new ShareData(source);
            }

            @Override
            public ShareData[] newArray(int size) {
                return new ShareData[size];
            }
        };

        public ShareData(int type, String text, String title, int flags, String url) {
            this.type = type;
            this.text = text;
            this.title = title;
            this.flags = flags;
            this.url = url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here (int, string, string, int, string) must match the Parcel constructor
            // below; changing one side alone would misread every later field.
            dest.writeInt(this.type);
            dest.writeString(this.text);
            dest.writeString(this.title);
            dest.writeInt(this.flags);
            dest.writeString(this.url);
        }

        protected ShareData(Parcel in) {
            this.type = in.readInt();
            this.text = in.readString();
            this.title = in.readString();
            this.flags = in.readInt();
            this.url = in.readString();
        }
    }
}
