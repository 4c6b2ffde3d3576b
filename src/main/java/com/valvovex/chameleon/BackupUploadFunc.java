/*
 * Adapts a ChameleonManager.BackupApi into an RxJava Func1, so that uploadBackup can flatMap the
 * zipped archive path into the server's backup reply. Each call forwards the path to the wrapped
 * requester.
 */
package com.valvovex.chameleon;

import com.valvovex.server.entity.ApiResult;
import com.valvovex.server.entity.ChameleonBackupData;

import rx.Observable;
import rx.functions.Func1;

final class BackupUploadFunc implements Func1<String, Observable<ApiResult<ChameleonBackupData>>> {
    private final ChameleonManager.BackupApi requester;

    private BackupUploadFunc(ChameleonManager.BackupApi requester) {
        this.requester = requester;
    }

    /**
     * This is the only way to build one, because the constructor is private.
     */
    static Func1<String, Observable<ApiResult<ChameleonBackupData>>> create(ChameleonManager.BackupApi requester) {
        return new BackupUploadFunc(requester);
    }

    @Override
    public Observable<ApiResult<ChameleonBackupData>> call(String backupFile) {
        return this.requester.request(backupFile);
    }
}
