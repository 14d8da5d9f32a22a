/*
 * Declares the single multipart POST endpoint that EcFileUploader calls through Retrofit.
 */
package upload;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import okhttp3.ResponseBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public interface UploadApi {
    /**
     * Each map entry becomes its own named part, file is sent as a prebuilt part, and token goes
     * into the auth-token header.
     */
    @Multipart
    @POST("/api/guide_dog/cov/upload/android_upload/")
    Call<ResponseBody> upload(@PartMap Map<String, RequestBody> params,
                             @Part MultipartBody.Part file,
                             @Header("auth-token") String token);
}
