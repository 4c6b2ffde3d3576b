package com.valvovex.chameleon;

import rx.functions.Func1;

@SuppressWarnings("unchecked")
final class BackupUploadFunc implements Func1 {
    private final ChameleonManager.BackupApi requester;

    private BackupUploadFunc(ChameleonManager.BackupApi requester) {
        this.requester = requester;
    }

    static Func1 create(ChameleonManager.BackupApi requester) {
        return new BackupUploadFunc(requester);
    }

    @Override
    public Object call(Object arg) {
        String backupFile = (String) arg;
        return this.requester.request(backupFile);
    }
}
