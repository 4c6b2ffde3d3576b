/*
 * Fetches a remote URL through RawDownloadService and streams the response body into a local file,
 * emitting that File from an Observable. Nothing runs until subscription, and the request is
 * subscribed on the io scheduler. The copy in map runs on whichever thread emits the response, not
 * on the caller's thread.
 */
package com.valvovex.server.entity;

import com.valvovex.network.ServiceFactory;
import com.valvovex.server.RawDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.schedulers.Schedulers;

public class DownloadApi {
    public static Observable<File> downloadFile(String remoteUrl, String local) {
        return ServiceFactory.createService(RawDownloadService.class).downloadRaw(remoteUrl)
                .subscribeOn(Schedulers.io()).map(resp -> saveFile(local, resp));
    }


    private static File saveFile(String local, ResponseBody resp) {
        try {
            File targetFile = new File(local);
            // The local path needs a directory part, because getParentFile is used directly. The
            // parent directories are created first so that FileOutputStream can open the target
            // file.
            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }
            try (InputStream is = resp.byteStream();
                 FileOutputStream fos = new FileOutputStream(targetFile)) {
                byte[] buffer = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                // Try-with-resources closes both the body stream and the file stream.
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }
            return targetFile;
        } catch (IOException e) {
            // An IOException is printed, not rethrown, so the Observable emits null rather than an
            // error.
            e.printStackTrace();
        }
        return null;
    }
}
