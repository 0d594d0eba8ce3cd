/*
 * Defines the Retrofit login call. It posts the map as form-encoded fields and parses the reply
 * into LoginData.
 */
package id.mit.android.enggano.serivicecore;

import id.mit.android.enggano.serivicecore.response.data.LoginData;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BasicService {

    @FormUrlEncoded
    @POST("/mobile/authMobile")
    Call<LoginData> login(@FieldMap Map<String, String> params);
}
