/*
 * Builds a Retrofit client on each call and sends one file as a multipart POST through UploadApi.
 * The request carries five text parts, which are fixed values or come from the caller, plus an
 * auth-token header. The upload is queued asynchronously, so the method returns before any result
 * arrives. The outcome is logged to standard output and shown as a short Toast using the
 * application context from App, not the context argument.
 */
package upload;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.melbezo.mobile.acclerater.App;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EcFileUploader {

    /**
     * Retrofit needs an absolute base URL. The endpoint path in UploadApi starts with a slash, so
     * it resolves against the host root.
     */
    private static String baseUrl = "http://203.0.113.10:8080";
    private static String plId = "25";
    /**
     * Sent as the owner part whenever the caller passes a null or empty owner.
     */
    private static String defaultOwner = "devteam";

    public static void uploadEcFile(final Context context, final File ecFile, String owner) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // The whole file becomes the body of the file part, and it is read when the request is
        // written, after this method has returned.
        RequestBody requestFile = RequestBody.create(MediaType.get("multipart/form-data"), ecFile);

        // Each key becomes the form-field name of one text part.
        Map<String, RequestBody> fileUpload1Args = new HashMap<>();
        fileUpload1Args.put("description", RequestBody.create(MediaType.get("multipart/form-data"), "This is a ec file"));
        fileUpload1Args.put("version_name", RequestBody.create(MediaType.get("multipart/form-data"), "c5b6f93d1"));
        fileUpload1Args.put("pl_id", RequestBody.create(MediaType.get("multipart/form-data"), plId));
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to defaultOwner.
        fileUpload1Args.put("owner", RequestBody.create(MediaType.get("multipart/form-data"), TextUtils.isEmpty(owner) ? defaultOwner : owner));
        fileUpload1Args.put("source_branch", RequestBody.create(MediaType.get("multipart/form-data"), "c5b6f93d1"));
        // The server receives this part under the field name origin_file, with the file's own name
        // as the filename.
        MultipartBody.Part ufile = MultipartBody.Part.createFormData("origin_file", ecFile.getName(), requestFile);

        UploadApi api = retrofit.create(UploadApi.class);
        String token = "YOUR_AUTH_TOKEN";
        // Creating the call sends nothing; enqueue starts it on a background thread.
        Call<ResponseBody> call = api.upload(fileUpload1Args, ufile, token);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only status 200 counts as success. Any other code, including other 2xx statuses,
                // reaches the else branch and shows the HTTP reason phrase.
                if (response.code() == 200) {
                    System.out.println("上传EC文件成功 " + response.message());
                    Toast.makeText(App.getInstance().getApplicationContext(), "上传EC文件成功", Toast.LENGTH_SHORT).show();
                } else {
                    System.out.println("上传EC文件失败 httpcode:" + response.code() + " message:" + response.message());
                    Toast.makeText(App.getInstance().getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            // Runs for network or conversion errors, not for HTTP error statuses.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                System.out.println("上传EC文件失败 " + t.getMessage());
                Toast.makeText(App.getInstance().getApplicationContext(), "上传EC文件失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
