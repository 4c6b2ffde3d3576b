/*
 * Exposes the backup endpoints through static wrappers that take the arguments callers hold, such
 * as a file path, and turn them into the shapes of the Retrofit interface ChameleonService. Each
 * wrapper asks ServiceFactory for the service on every call and forwards its arguments. The three
 * upload wrappers also turn the path into a multipart zip part. No state is kept between calls and
 * no scheduler is set here, so the subscriber decides which thread runs the request, and
 * Retrofit's rx adapter sends nothing until the Observable is subscribed.
 */
package com.valvovex.server;

import com.valvovex.network.ServiceFactory;
import com.valvovex.server.entity.ApiResult;
import com.valvovex.server.entity.ChameleonBackupData;
import com.valvovex.server.entity.ChameleonRestore;
import com.valvovex.server.entity.PromotionList;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import rx.Observable;

/**
 * The app server's backup ("chameleon") service: uploads of backup archives, the restore query,
 * and the cooperation plans. The user of a call comes from the session cookie.
 */
public class ChameleonApi {

    /**
     * Retrofit builds the implementation from these annotations; the paths are relative, so they
     * resolve against the base url of the Retrofit instance ServiceFactory builds.
     */
    public interface ChameleonService {
        @FormUrlEncoded
        @POST("chameleon-restore.json")
        Observable<ApiResult<ChameleonRestore>> restore(@Field("deviceId") String deviceId,
                                                        @Field("localDataVersion") String localDataVersion,
                                                        @Field("mcc") String mcc, @Field("mnc") String mnc,
                                                        @Field("dataVersion") String dataVersion);

        @Multipart
        @POST("chameleon-backup.json")
        Observable<ApiResult<ChameleonBackupData>> individualBackup(@Part("userToken") String userToken,
                                                                    @Part("mcc") String mcc, @Part("mnc") String mnc,
                                                                    @Part MultipartBody.Part backup);

        /**
         * Beside the backup itself, the distributor upload sends the device and build details, an
         * int feature part and items, the JSON text handed in as itemsJson.
         */
        @Multipart
        @POST("chameleon-distributorbackup.json")
        Observable<ApiResult<ChameleonBackupData>> distributorBackup(@Part("userToken") String userToken,
                                                                     @Part("mcc") String mcc, @Part("mnc") String mnc,
                                                                     @Part("deviceId") String deviceId,
                                                                     @Part("distributor") String distributor,
                                                                     @Part("feature") int feature,
                                                                     @Part("resV") String resV, @Part("msXcV") String msXcV,
                                                                     @Part("channelId") String channelId,
                                                                     @Part("packageVersion") String packageVersion,
                                                                     @Part("items") String items,
                                                                     @Part MultipartBody.Part backup);

        /**
         * Unlike the other two uploads, the carrier upload sends no userToken; distributor is its
         * first part.
         */
        @Multipart
        @POST("chameleon-carrierbackup.json")
        Observable<ApiResult<ChameleonBackupData>> carrierBackup(@Part("distributor") String distributor,
                                                                 @Part("adid") String adid,
                                                                 @Part("buildId") String buildId,
                                                                 @Part("buildDate") String buildDate,
                                                                 @Part("serverXc") String serverXc,
                                                                 @Part("channelId") String channelId,
                                                                 @Part("serverWc") String serverWc,
                                                                 @Part("launcher") String launcher,
                                                                 @Part("pkgVersion") String pkgVersion,
                                                                 @Part("app") String app,
                                                                 @Part("items") String items,
                                                                 @Part MultipartBody.Part backup);

        /**
         * The plan's fields are sent as form fields; the reply has no typed payload, hence
         * ApiResult<Object>.
         */
        @FormUrlEncoded
        @POST("chameleon-promotionplan.json")
        Observable<ApiResult<Object>> promotionPlan(@Field("account") String account,
                                                    @Field("validDate") String validDate,
                                                    @Field("total") int total,
                                                    @Field("name") String name, @Field("title") String title,
                                                    @Field("country") String country, @Field("email") String email,
                                                    @Field("features") String features,
                                                    @Field("moreConfigs") String moreConfigs);

        /**
         * Like promotionPlan, but mcc, mnc and a meidStart and meidEnd pair take the place of
         * total.
         */
        @FormUrlEncoded
        @POST("chameleon-deviceplan.json")
        Observable<ApiResult<Object>> devicePlan(@Field("account") String account,
                                                 @Field("validDate") String validDate,
                                                 @Field("mcc") String mcc, @Field("mnc") String mnc,
                                                 @Field("meidStart") String meidStart, @Field("meidEnd") String meidEnd,
                                                 @Field("name") String name, @Field("title") String title,
                                                 @Field("country") String country, @Field("email") String email,
                                                 @Field("features") String features,
                                                 @Field("moreConfigs") String moreConfigs);

        /**
         * Takes no arguments, so the request is the same for every caller.
         */
        @GET("chameleon-plans.json")
        Observable<ApiResult<PromotionList>> plans();
    }

    /**
     * Asks for the backup of the given version (null: the latest). The server answers with its
     * download url, or with errorCode 443 when that version is localDataVersion.
     */
    public static Observable<ApiResult<ChameleonRestore>> restoreBackup(String deviceId, String localDataVersion,
                                                                        String mcc, String mnc, String dataVersion) {
        // The order must match the @Field list of restore: swapping localDataVersion and
        // dataVersion would still compile, yet ask for the wrong version.
        return service().restore(deviceId, localDataVersion, mcc, mnc, dataVersion);
    }

    public static Observable<ApiResult<ChameleonBackupData>> createIndividualBackup(String userToken, String zipFilePath,
                                                                                    String mcc, String mnc) {
        // The wrapper takes the path second, but the interface wants the file part last, so the
        // arguments are reordered here and the path becomes a part through zipPart.
        return service().individualBackup(userToken, mcc, mnc, zipPart(zipFilePath));
    }

    public static Observable<ApiResult<ChameleonBackupData>> createDistributorBackup(String userToken, String zipFilePath,
                                                                                     String mcc, String mnc, String deviceId,
                                                                                     String distributor, int feature,
                                                                                     String resV, String msXcV,
                                                                                     String channelId, String packageVersion,
                                                                                     String itemsJson) {
        // Eleven plain parts, from userToken to items, precede the archive; itemsJson is forwarded
        // unchanged as the items part, so the caller must already have serialised it.
        return service().distributorBackup(userToken, mcc, mnc, deviceId, distributor, feature, resV, msXcV,
                channelId, packageVersion, itemsJson, zipPart(zipFilePath));
    }

    public static Observable<ApiResult<ChameleonBackupData>> createCarrierBackup(String distributor, String zipFilePath,
                                                                                 String adid, String buildId, String buildDate,
                                                                                 String serverXc, String channelId, String serverWc,
                                                                                 String launcher, String pkgVersion, String app,
                                                                                 String itemsJson) {
        // distributor leads in both the wrapper and the interface; the other values keep their
        // relative order, with the path turned into the archive part at the end.
        return service().carrierBackup(distributor, adid, buildId, buildDate, serverXc, channelId, serverWc,
                launcher, pkgVersion, app, itemsJson, zipPart(zipFilePath));
    }

    /**
     * @param featuresJson the unlocked features of the plan, a JSON array of feature keys
     */
    public static Observable<ApiResult<Object>> createPromotionPlan(String account, String validDate, int total,
                                                                    String name, String title, String country,
                                                                    String email, String featuresJson,
                                                                    String moreConfigs) {
        // featuresJson is forwarded unchanged as the features field; nothing here builds or checks
        // the JSON array.
        return service().promotionPlan(account, validDate, total, name, title, country, email,
                featuresJson, moreConfigs);
    }

    public static Observable<ApiResult<Object>> createDevicePlan(String account, String validDate,
                                                                 String mcc, String mnc,
                                                                 String meidStart, String meidEnd,
                                                                 String name, String title, String country,
                                                                 String email, String featuresJson,
                                                                 String moreConfigs) {
        // Forwards as createPromotionPlan does, with the device range fields in place of total.
        return service().devicePlan(account, validDate, mcc, mnc, meidStart, meidEnd, name, title, country,
                email, featuresJson, moreConfigs);
    }

    /**
     * The cooperation plans of the logged-in account.
     */
    public static Observable<ApiResult<PromotionList>> fetchPlans() {
        // Each call builds a new request; nothing here caches the plans.
        return service().plans();
    }

    /**
     * Fetched on every call rather than held in a field, so each request uses whatever service
     * ServiceFactory returns at that moment.
     */
    private static ChameleonService service() {
        return ServiceFactory.createService(ChameleonService.class);
    }

    private static MultipartBody.Part zipPart(String zipFilePath) {
        File zip = new File(zipFilePath);
        // Wraps the file as the form part "backup" with its own file name and the application/zip
        // media type; nothing here checks that the file exists, and OkHttp opens it only when it
        // writes the request body.
        return MultipartBody.Part.createFormData("backup", zip.getName(),
                RequestBody.create(MediaType.parse("application/zip"), zip));
    }
}
