/*
 * Backs up launcher state to a server and restores it, with every operation exposed as an RxJava
 * Observable. A backup builds a folder under StoragePaths.chameleonDir holding database copies,
 * settings, theme, unlock items, and quick and SOS contacts with photos. It zips that folder to
 * rootDir/chameleon.zip and passes the path to a BackupApi chosen by the public backup method,
 * then keeps the returned data version in shared preferences. A restore sends that stored version
 * with device and SIM codes, downloads or reuses chameleon.zip, unzips it and writes everything
 * back. Each public call reports progress through its own PublishSubject and completes that
 * subject itself.
 */
package com.valvovex.chameleon;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.launcher3.LauncherAppState;
import com.google.gson.reflect.TypeToken;
import com.valvovex.common.util.CommonUtil;
import com.valvovex.common.util.JsonUtil;
import com.valvovex.common.util.LogUtil;
import com.valvovex.common.util.ZipUtil;
import com.valvovex.base.ValvovexException;
import com.valvovex.contact.Contact;
import com.valvovex.contact.ContactUtils;
import com.valvovex.database.AppDatabase;
import com.valvovex.database.entity.WidgetContact;
import com.valvovex.largelauncher.R;
import com.valvovex.model.ProgressMessage;
import com.valvovex.pay.AdvancedFeatures;
import com.valvovex.server.ChameleonApi;
import com.valvovex.server.entity.DownloadApi;
import com.valvovex.server.entity.ApiResult;
import com.valvovex.server.entity.ChameleonBackupData;
import com.valvovex.server.entity.ChameleonRestore;
import com.valvovex.settings.PreferenceSettings;
import com.valvovex.settings.SettingsManager;
import com.valvovex.theme.CustomTheme;
import com.valvovex.theme.ThemeInfo;
import com.valvovex.theme.ThemeManager;
import com.valvovex.utils.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChameleonManager {

    /**
     * Holds the application context taken in the constructor, so the manager does not keep the
     * caller's Activity or Service alive.
     */
    private Context context;

    public ChameleonManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 恢复指定版本备份, 当没有版本时恢复最新版本备份
     * @param dataVersion 数据版本
     */
    public Observable<Boolean> restore(String dataVersion) {
        return restore(dataVersion, null);
    }

    /**
     * 恢复指定版本备份, 当没有版本时恢复最新版本备份
     * @param dataVersion 数据版本
     */
    public Observable<Boolean> restore(String dataVersion, Observer<ProgressMessage> progressSubscriber) {
        // Progress steps 0 to 3 go through this subject. The caller's observer, if given, receives
        // them on the main thread. The subject is completed after applying the backup or on an
        // error that is not retried.
        final rx.subjects.PublishSubject<ProgressMessage> subject = rx.subjects.PublishSubject.create();
        if (progressSubscriber != null) {
            subject.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(progressSubscriber);
        }
        // Read once per call; mcc and mnc stay null when the SIM reports no operator.
        final DeviceInfo deviceInfo = readDeviceInfo();
        // This is the same path uploadBackup zips to, so the 443 branch below can reuse an archive
        // left by an earlier backup or download.
        final String localFile = StoragePaths.rootDir + "/chameleon.zip";

        subject.onNext(ProgressMessage.create(context, 0, R.string
                .restore_progress_query_backup));
        // Sends the locally stored data version, which defaults to "0", together with the
        // requested dataVersion. The requested value is passed through even when it is null.
        return ChameleonApi.restoreBackup(deviceInfo.deviceId, getDataVersion()
                        , deviceInfo.mcc, deviceInfo.mnc, dataVersion)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<ApiResult<ChameleonRestore>, Observable<File>>() {
                    @Override
                    public Observable<File> call(ApiResult<ChameleonRestore> result) {
                        // A null response becomes a code -1 error, which retryWhen below answers
                        // by starting a fresh restore.
                        if (result == null) {
                            return Observable.error(new ValvovexException("invalid response", -1));
                        } else if (result.isSuccess) {
                            // On success, the archive at result.data.url is downloaded over the
                            // shared local archive path.
                            subject.onNext(ProgressMessage.create(context, 1, R.string.restore_progress_downloading));
                            //save dataVersion once its archive is downloaded
                            return DownloadApi.downloadFile(result.data.url, localFile)
                                    .doOnNext(file -> { if (file != null) saveDataVersion(result.data.dataVersion); });
                        } else if(result.errorCode != 443) {
                            // Any failure code other than 443 ends the restore with that code;
                            // only 443 falls through to the local archive.
                            return Observable.error(new ValvovexException("restore failed", result.errorCode));
                        } else {
                            // In the 443 case, an archive already present at localFile is used
                            // instead of downloading.
                            File archive = new File(localFile);
                            if (archive.exists()) {
                                subject.onNext(ProgressMessage.create(context, 1, R.string
                                        .restore_progress_downloading));
                                return Observable.just(archive);
                            } else {
                                //the backup archive is missing: reset the data version
                                saveDataVersion("0");
                                // Code -1 marks this error for retryWhen, so after the version is
                                // reset to "0" a new restore(null) runs.
                                return Observable.error(new ValvovexException("reset ", -1));
                            }
                        }
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> throwableObservable) {
                        return throwableObservable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                if (throwable instanceof ValvovexException
                                        && ((ValvovexException) throwable).getCode() == -1) {
                                    return restore(null);
                                } else {
                                    subject.onCompleted();
                                    return Observable.error(throwable);
                                }
                            }
                        });
                    }
                }, Schedulers.io())
                .map(new Func1<File, String>() {
                    @Override
                    public String call(File file) {
                        return file.getAbsolutePath();
                    }
                })
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String path) {
                        //apply backup
                        subject.onNext(ProgressMessage.create(context, 2, R.string
                                .restore_progress_apply_backup));
                        // applyBackup returns false when unlock items, settings or theme JSON
                        // failed to apply, but the chain still emits that value normally rather
                        // than erroring.
                        boolean success = applyBackup(path);
                        subject.onNext(ProgressMessage.create(context, 3, R.string
                                .progress_done));
                        subject.onCompleted();
                        return success;
                    }
                });
    }

    /**
     * 备份高级功能
     */
    public Observable<String> backupFeatures(String userToken, Observer<ProgressMessage> subscriber) {
        DeviceInfo deviceInfo = readDeviceInfo();
        // The unlocked feature list only goes into items.json in the archive; this request does
        // not send it as a field.
        ArrayList<String> unlockFeatures = AdvancedFeatures.getInstance().getAllUnlockedFeatures();
        String items = JsonUtil.toJson(unlockFeatures);
        // Individual backup, sent with the user token and the SIM's mcc and mnc.
        return uploadBackup(new BackupApi() {
            @Override
            public Observable<ApiResult<ChameleonBackupData>> request(String zipFile) {
                return ChameleonApi
                        .createIndividualBackup(userToken, zipFile
                                , deviceInfo.mcc, deviceInfo.mnc);
            }
        }, items, subscriber);
    }

    /**
     * 备份统一版本
     * @param items 解锁项
     */
    public Observable<String> backup(final String userToken
            , final String distributor, final int feature
            , final String resV, final String msXcV
            , final String channelId, final String packageVersion
            , final ArrayList<String> items, Observer<ProgressMessage> progressSubscriber) {
        final DeviceInfo deviceInfo = readDeviceInfo();
        // A null list leaves itemsJson null, so prepareBackup writes no items.json and the request
        // carries null items.
        final String itemsJson = items == null? null : JsonUtil.toJson(items);
        // Distributor backup: the same items JSON goes both into the archive and into the request
        // fields.
        return uploadBackup(new BackupApi() {
            @Override
            public Observable<ApiResult<ChameleonBackupData>> request(String zipFile) {
                return ChameleonApi
                        .createDistributorBackup(userToken
                                , zipFile
                                , deviceInfo.mcc, deviceInfo.mnc, deviceInfo.deviceId
                                , distributor, feature
                                , resV, msXcV, channelId, packageVersion
                                , itemsJson);
            }
        }, itemsJson, progressSubscriber);
    }

    /**
     * 备份运营商版本
     * @param items 解锁项
     */
    public Observable<String> backup(final String distributor
            , final String channelId, final String adid
            , final String buildId, final String buildDate
            , final String serverXc, final String serverWc, final String launcher
            , final String pkgVersion, final String app
            , final ArrayList<String> items, Observer<ProgressMessage> progressSubscriber) {
        // The carrier backup reads no device info; items follow the same null rule as the
        // distributor backup.
        final String itemsJson = items == null? null : JsonUtil.toJson(items);
        return uploadBackup(new BackupApi() {
            @Override
            public Observable<ApiResult<ChameleonBackupData>> request(String zipFile) {
                return ChameleonApi.createCarrierBackup(distributor, zipFile
                        , adid, buildId, buildDate, serverXc, channelId, serverWc
                        , launcher, pkgVersion, app, itemsJson);
            }
        }, itemsJson, progressSubscriber);
    }

    /**
     * 创建推广码合作方案
     * @param validDate 有效期 yyyy-MM-dd
     * @param total 推广码数量
     * @param features 解锁项
     */
    public Observable<ApiResult<Object>> createPromotionPlan(String account, String validDate, int total
            , String name, String title, String country, String email
            , ArrayList<String> features, String moreConfigs) {
        // Features are sent as a JSON array, and checkResult turns a null or unsuccessful reply
        // into an error.
        return ChameleonApi.createPromotionPlan(account, validDate, total, name, title, country, email
                        , JsonUtil.toJson(features), moreConfigs)
                .subscribeOn(Schedulers.io())
                .flatMap(this::checkResult);
    }

    /**
     * 创建设备合作方案 (MCC, MNC 与 MEID 区间)
     * @param validDate 有效期 yyyy-MM-dd
     * @param features 解锁项
     */
    public Observable<ApiResult<Object>> createDevicePlan(String account, String validDate
            , String mcc, String mnc, String meidStart, String meidEnd
            , String name, String title, String country, String email
            , ArrayList<String> features, String moreConfigs) {
        // Same flow as createPromotionPlan, with the MCC, MNC and MEID range added to the request.
        return ChameleonApi.createDevicePlan(account, validDate, mcc, mnc, meidStart, meidEnd
                        , name, title, country, email, JsonUtil.toJson(features), moreConfigs)
                .subscribeOn(Schedulers.io())
                .flatMap(this::checkResult);
    }

    /**
     * 服务器拒绝的请求作为错误传递
     */
    private Observable<ApiResult<Object>> checkResult(ApiResult<Object> result) {
        // A null reply gets code -1, and a rejected one carries the server's message and errorCode
        // inside a ValvovexException.
        if (result == null) {
            return Observable.error(new ValvovexException("invalid response", -1));
        } else if (!result.isSuccess) {
            return Observable.error(new ValvovexException(result.message, result.errorCode));
        }
        return Observable.just(result);
    }

    /**
     * 上传备份
     * @param requester 请求
     * @param itemsJson 解锁项
     * @param subscriber 进度监听
     * @return dataVersion
     */
    private Observable<String> uploadBackup(BackupApi requester, String itemsJson, Observer<ProgressMessage> subscriber) {
        // Backup progress runs from 0 to 2 inside prepareBackup, then reaches 3 while uploading
        // and 4 when done.
        final rx.subjects.PublishSubject<ProgressMessage> subject = rx.subjects.PublishSubject.create();
        if (subscriber != null) {
            subject.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
        // Order of steps: build the folder, zip it, upload through requester, then map the reply
        // to the new data version.
        return prepareBackup(itemsJson, subject)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String backupDir) {
                        //zip 备份文件夹
                        String backupFile = StoragePaths.rootDir + "/chameleon.zip";
                        try {
                            // Zips the whole folder to the same rootDir/chameleon.zip path that
                            // restore reads in its 443 case.
                            ZipUtil.zipFile(backupDir, backupFile);
                            subject.onNext(ProgressMessage.create(context, 3, R.string.backup_progress_uploading));
                            return Observable.just(backupFile);
                        } catch (IOException e) {
                            subject.onCompleted();
                            // A zip failure completes the progress subject and ends the chain with
                            // the IOException.
                            return Observable.error(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.computation())
                .flatMap(BackupUploadFunc.create(requester))
                .map(new Func1<ApiResult<ChameleonBackupData>, String>() {
                    @Override
                    public String call(ApiResult<ChameleonBackupData> result) {
                        // A null or failed reply produces null instead of an error, so a failed
                        // upload reaches the subscriber as a null value. Only a successful reply
                        // stores the new version.
                        String dataVersion = null;
                        if (result != null && result.isSuccess) {
                            dataVersion = result.data.dataVersion;
                            saveDataVersion(dataVersion);

                            subject.onNext(ProgressMessage.create(context, 4, R.string.progress_done));
                            subject.onCompleted();
                        } else {
                            //upload failed
                            subject.onCompleted();
                        }
                        return dataVersion;
                    }
                });
    }

    /**
     * 准备备份所需的文件
     * @param itemsJson 解锁项
     * @param subject 进度通知
     */
    private Observable<String> prepareBackup(final String itemsJson, final rx.subjects.PublishSubject<ProgressMessage> subject) {
        // Runs synchronously on subscribe and emits StoragePaths.chameleonDir once the folder is
        // built. Write failures in writeFile or in the theme zip are only printed, so the path is
        // emitted anyway.
        return Observable.create((Observable.OnSubscribe<String>) emitter -> {
            //databases
            subject.onNext(ProgressMessage.create(context, 0, R.string
                    .backup_progress_databases));
            // 生成 "chameleon" 文件夹结构
            File chameleon = new File(StoragePaths.chameleonDir);
            // Starts from an empty folder, so no file from an earlier backup or restore ends up in
            // the archive.
            CommonUtil.deleteRecursively(chameleon);
            chameleon.mkdirs();
            // 生成 conf 文件夹
            File conf = new File(chameleon, "conf");
            conf.mkdirs();
            // copy数据库
            File workspace = context.getDatabasePath("launcher.db");
            File workspaceGrid6 = context.getDatabasePath("grid6_launcher.db");
            File largeLauncher = context.getDatabasePath("LargeLauncher.db");
            File destWorkspace = new File(conf, "launcher.db");
            File destWorkspaceGrid6 = new File(conf, "grid6_launcher.db");
            File destLargeLauncher = new File(conf, "LargeLauncher.db");
            // Database copies go into conf/ under the same names that applyBackup later reads
            // back.
            CommonUtil.copyFile(workspace, destWorkspace);
            CommonUtil.copyFile(workspaceGrid6, destWorkspaceGrid6);
            CommonUtil.copyFile(largeLauncher, destLargeLauncher);

            //application settings
            subject.onNext(ProgressMessage.create(context, 1, R.string
                    .backup_progress_launcher_settings));
            // With no items the file is left out, and applyBackup then skips unlocking.
            if (itemsJson != null) {
                // 保存解锁项
                File items = new File(conf, "items.json");
                writeFile(itemsJson, items);
            }

            // 保存 settings
            File settings = new File(conf, "settings.json");
            writeFile(JsonUtil.toJson(SettingsManager.getInstance().getSettings()), settings);

            // 保存当前主题信息
            ThemeInfo themeInfo = ThemeManager.getInstance().loadTheme();
            File theme = new File(conf, "theme.json");
            writeFile(JsonUtil.toJson(themeInfo), theme);
            // 打包自定义主题
            if ("DynamicTheme".equals(themeInfo.themeResName)) {
                File themeDir = CustomTheme.getThemeDir(context, themeInfo);
                try {
                    ZipUtil.zipFile(themeDir.getAbsolutePath(), chameleon + "/theme.zip");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //quick contact
            subject.onNext(ProgressMessage.create(context, 2, R.string.backup_progress_quick_contacts));
            // 保存快捷联系人
            File contacts = new File(chameleon, "contacts");
            contacts.mkdirs();
            // 保存联系人头像
            File photoDir = new File(contacts, "photo");
            photoDir.mkdirs();

            // Holds one QuickContact for each widget contact whose lookup URI still resolves;
            // entries that no longer resolve are skipped.
            ArrayList<QuickContact> quickContacts = new ArrayList<>();
            List<WidgetContact> widgetContacts = AppDatabase.getInstance().getWidgetContacts();
            if (!CommonUtil.isEmptyCollection(widgetContacts)) {
                for (WidgetContact widgetContact : widgetContacts) {
                    Uri lookupUri = Uri.parse(widgetContact.getLookupUri());
                    Contact contact = ContactUtils.queryContact(lookupUri);
                    if (contact == null) {
                        continue;
                    }

                    //photo
                    QuickContact quickContact = new QuickContact();
                    Bitmap photo = ContactUtils.loadContactPhoto(contact);
                    // Photo files are named by the contact's lookup key, and photo stays null when
                    // no file could be written.
                    File photoFile = new File(photoDir, contact.getLookupKey());
                    if (savePhoto(photo, photoFile)) {
                        quickContact.photo = photoFile.getName();
                    }
                    //name
                    quickContact.name = contact.getDisplayName();
                    //widgetId
                    quickContact.widgetId = widgetContact.getAppWidgetId();
                    //number
                    quickContact.number = contact.getFirstPhoneNumber();

                    quickContacts.add(quickContact);
                }
            }
            File contactFile = new File(contacts, "contacts.json");
            writeFile(JsonUtil.toJson(quickContacts), contactFile);

            //sos
            String[] lookupUris = SettingsManager.getInstance().getSosContactLookupUris();
            ArrayList<QuickContact> sos = new ArrayList<>();
            if (lookupUris != null) {
                for (String lookupUri : lookupUris) {
                    Contact contact = ContactUtils.queryContact(Uri.parse(lookupUri));
                    if (contact == null) {
                        continue;
                    }

                    QuickContact quickContact = new QuickContact();
                    quickContact.name = contact.getDisplayName();
                    quickContact.number = contact.getFirstPhoneNumber();
                    // SOS entries carry no widgetId, which is how readContacts keeps them out of
                    // the widget table on restore.
                    quickContact.widgetId = null;
                    Bitmap photo = ContactUtils.loadContactPhoto(contact);
                    File photoFile = new File(photoDir, contact.getLookupKey());
                    if (savePhoto(photo, photoFile)) {
                        quickContact.photo = photoFile.getName();
                    }
                    sos.add(quickContact);
                }
            }
            File sosFile = new File(contacts, "sos.json");
            writeFile(JsonUtil.toJson(sos), sosFile);

            // Emits the folder path that uploadBackup then zips.
            emitter.onNext(StoragePaths.chameleonDir);
            emitter.onCompleted();
        });
    }

    /**
     * Replaces the file's content with the UTF-8 bytes of content. An IOException is printed and
     * swallowed, which can leave the file missing or partly written.
     */
    private void writeFile(String content, File file) {
        try{
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content.getBytes("UTF-8"));
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100. Returns true only when the file was written, and
     * false for a null bitmap or any exception.
     */
    private boolean savePhoto(Bitmap photo, File file) {
        if (photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            try {
                file.createNewFile();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(stream.toByteArray());
                    out.flush();
                }
                stream.close();
                return true;
            } catch (Exception e) {
                LogUtil.debug("ChameleonManager", "create photo file failed", e);
            }
        }
        return false;
    }

    /**
     * 应用备份
     */
    private boolean applyBackup(String backupPath) {
        // Stays true unless the unlock items, settings or theme JSON throw while being applied;
        // the database, contact and theme zip steps do not change it.
        boolean applied = true;
        File cb = new File(StoragePaths.chameleonDir);
        // Clearing the folder first means only the archive's content is read from the chameleon
        // folder.
        CommonUtil.deleteRecursively(cb);  //清空chameleon目录
        //解压数据至chameleon目录的上级目录
        ZipUtil.unzip(backupPath, cb.getParentFile());
        //复制数据库文件
        String path = cb + "/conf/";
        // The archive is unzipped into the parent of chameleonDir, and the databases are then
        // taken from chameleonDir/conf.
        String workspace = path + "launcher.db";
        AppDatabase.replaceDatabase(context, workspace);
        String workspaceGrid6 = path + "grid6_launcher.db";
        AppDatabase.replaceDatabase(context, workspaceGrid6);
        AppDatabase.getInstance().close();
        String largeLauncher = path + "LargeLauncher.db";
        AppDatabase.replaceDatabase(context, largeLauncher);
        //还原快捷联系人
        readContacts(cb, "contacts.json");
        // contacts.json is read only for its side effects of recreating contacts and widget rows.
        // The SOS list is turned into lookup URIs for settings, keeping the order of sos.json.
        List<WidgetContact> sosContacts = readContacts(cb, "sos.json");
        String[] sosUris = new String[sosContacts.size()];
        for (int i=0, size=sosContacts.size(); i < size; i++) {
            WidgetContact contact = sosContacts.get(i);
            sosUris[i] = contact.getLookupUri();
        }
        //解锁项和偏好设置
        try {
            // a backup made with no items has no items file
            if (new File(cb, "conf/items.json").exists()) {
                // Unlock items reach AdvancedFeatures as a set, so duplicate entries collapse into
                // one.
                TypeToken<ArrayList<String>> type = new TypeToken<ArrayList<String>>() {};
                ArrayList<String> unlockFeatures = JsonUtil
                        .readJsonFile(cb + "/conf/items.json", type.getType());
                HashSet<String> unlockSet = new HashSet<>(unlockFeatures);
                AdvancedFeatures.getInstance().unlockFeatures(unlockSet);
            }

            PreferenceSettings settings = JsonUtil
                    .readJsonFile(cb + "/conf/settings.json", PreferenceSettings.class);
            SettingsManager settingsManager = SettingsManager.getInstance();
            // When settings.json is missing or unreadable as settings, the current settings are
            // kept and copied onto themselves before the SOS URIs are set.
            if (settings == null) {
                settings = settingsManager.getSettings();
            }
            settingsManager.copyFrom(settings);
            settingsManager.setSosContactLookupUris(sosUris);
            settingsManager.saveToPreferences();

            //应用主题
            ThemeInfo themeInfo = JsonUtil.readJsonFile(cb + "/conf/theme.json", ThemeInfo.class);
            // Applies the theme saved in theme.json; restoreTheme below may then replace it with
            // the packed custom theme.
            ThemeManager.getInstance().applyThemeOptions(context, themeInfo, true, false);
        } catch (Exception e) {
            e.printStackTrace();
            applied = false;
        }
        //恢复主题
        restoreTheme(cb);
        //清空chameleon目录
        CommonUtil.deleteRecursively(new File(StoragePaths.chameleonDir));

        // Stores one less than the app's version code under this key in the launcher preferences,
        // using a synchronous commit.
        final String LAUNCHER_PREFERENCES_KEY = "valvovexWidgetVersion";
        context.getSharedPreferences(LauncherAppState.getSharedPreferencesName(), Context.MODE_PRIVATE)
                .edit()
                .putInt(LAUNCHER_PREFERENCES_KEY, CommonUtil.getVersionCode(context) - 1)
                .commit();
        return applied;
    }

    /**
     * Recreates contacts from a JSON list under contacts/, reusing an existing contact with the
     * same phone number when there is one. Entries with a widgetId are also added to the widget
     * table, and every entry that exists or was created is returned. A missing list gives an empty
     * result, and an IOException keeps the entries handled so far.
     */
    private List<WidgetContact> readContacts(File baseDir, String filename) {
        ArrayList<WidgetContact> result = new ArrayList<>();
        try {
            TypeToken<ArrayList<QuickContact>> type = new TypeToken<ArrayList<QuickContact>>() {};
            ArrayList<QuickContact> contacts = JsonUtil
                    .readJsonFile(baseDir + "/contacts/" + filename, type.getType());
            if (contacts == null) {
                return result;
            }
            for (QuickContact quickContact : contacts) {
                //find exists
                boolean success = true;
                // A contact that already holds this number is reused as it is; the name and photo
                // from the backup apply only to newly created contacts.
                Contact contact = ContactUtils.findContactByPhone(quickContact.number);
                //create contact if not exists
                if (contact == null) {
                    contact = new Contact();
                    contact.setDisplayName(quickContact.name);
                    contact.addPhoneNumber(quickContact.number);
                    // The photo bytes are null when the entry has no photo or its name leads
                    // outside contacts/photo.
                    byte[] photo = readFileBytes(resolvePhotoPath(baseDir, quickContact.photo));
                    success = ContactUtils.createContact(contact, photo);
                }
                if (success) {
                    WidgetContact widgetContact = new WidgetContact();
                    widgetContact.setAppWidgetId(quickContact.widgetId);
                    widgetContact.setLookupUri(contact.getLookupUri().toString());
                    if (quickContact.widgetId != null) {
                        //save database
                        AppDatabase.getInstance().addWidgetContact(widgetContact);
                    }
                    result.add(widgetContact);
                }
            }
        } catch (IOException e) {
            // unreadable contacts file: keep the contacts read so far
        }

        return result;
    }

    /**
     * Returns the photo path only when its canonical form stays inside contacts/photo. An empty
     * name, a name such as "../x" that leads out of the folder, or a canonicalization error gives
     * null.
     */
    private String resolvePhotoPath(File baseDir, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File photoDir = new File(baseDir, "contacts/photo");
        File file = new File(photoDir, name);
        try {
            String dirPath = photoDir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(dirPath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }

    /**
     * Reads a whole file into memory in 1024-byte chunks. Returns null for an empty path, a
     * missing file or a read error.
     */
    private byte[] readFileBytes(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }
        File file = new File(filepath);
        if (!file.exists()) {
            return null;
        }

        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len;
            while((len = in.read(buff)) != -1){
                out.write(buff, 0, len);
            }
            byte[] byteData = out.toByteArray();
            out.close();
            return byteData;

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Unpacks theme.zip into the custom theme folder for themePath "chameleon" and applies it as
     * DynamicTheme; without the zip nothing changes.
     */
    private void restoreTheme(File cb) {
        File themeZip = new File(cb, "theme.zip");
        if (!themeZip.exists()) return;

        ThemeInfo themeInfo = new ThemeInfo();
        themeInfo.packageName = context.getPackageName();
        themeInfo.themeResName = "DynamicTheme";
        themeInfo.themePath = "chameleon";
        File themeDir = CustomTheme.getThemeDir(context, themeInfo);
        ZipUtil.unzip(themeZip.getAbsolutePath(), themeDir);
        ThemeManager.getInstance().applyThemeOptions(context, themeInfo, true, false);
    }

    /**
     * Shared-preferences key for the data version last uploaded or downloaded. Reads default to
     * "0", which restore also writes when the local archive is missing.
     */
    private static String dataVersionKey = "chameleonDataVersion";
    /**
     * Uses apply, so the write is asynchronous, unlike the commit in applyBackup.
     */
    private void saveDataVersion(String dataVersion) {
        context.getSharedPreferences(LauncherAppState.getSharedPreferencesName(),
                Context.MODE_PRIVATE)
                .edit()
                .putString(dataVersionKey, dataVersion)
                .apply();
    }

    private String getDataVersion() {
        return context.getSharedPreferences(LauncherAppState.getSharedPreferencesName(),
                Context.MODE_PRIVATE)
                .getString(dataVersionKey, "0");
    }

    /**
     * Splits the SIM operator string after three characters, so "12345" gives mcc "123" and mnc
     * "45". An empty string leaves both fields null.
     */
    private DeviceInfo readDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        TelephonyManager telephonyManager = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
        info.deviceId = telephonyManager.getDeviceId();
        String simInfo = telephonyManager.getSimOperator();
        if (!TextUtils.isEmpty(simInfo)) {
            info.mcc = simInfo.substring(0, 3);
            info.mnc = simInfo.substring(3);
        }
        return info;
    }

    private static class DeviceInfo {

        public String deviceId;
        public String mcc;
        public String mnc;
    }

    /**
     * Supplies the upload request for a zipped archive path; each public backup method passes its
     * own implementation.
     */
    interface BackupApi {
        Observable<ApiResult<ChameleonBackupData>> request(String zipFile);
    }

}
