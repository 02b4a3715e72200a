/*
 * Declares the Retrofit endpoints the SDK calls for accounts, login reporting and payment orders.
 * Each endpoint returns an RxJava Observable of an XYCommonResp wrapper. Nearly every account call
 * has the same shape: a GET whose arguments travel only as the query parameters t, o and etype, so
 * callers build those values first and read the payload from the wrapper. returnOrderId is the
 * exception, sending its order fields as separate parameters along with a sign value. The
 * Observables come from Retrofit's RxJava adapter, so no request is sent until something
 * subscribes.
 */
package com.xy.common.xysdk;

import com.xy.common.xysdk.data.EData;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYPayCenterOrder;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface AccountApi {
    // Account info
    @GET("/mgsdk/account/getRegAccount")
    Observable<XYCommonResp<XYAccount>> getRegAccount();

    // Account registration
    @GET("/mgsdk/account/register")
    Observable<XYCommonResp<EData>> register(@Query("t") String token,@Query(value = "o", encoded = true) String oToken, @Query("etype") String etype);

    // Account login
    @GET("/mgsdk/account/login")
    Observable<XYCommonResp<EData>> login(@Query("t") String token,@Query(value = "o", encoded = true) String oToken, @Query("etype") String etype);

    // One-click login
    @GET("/mgsdk/account/onekeylogin")
    Observable<XYCommonResp<EData>> oneKeyLogin(@Query("t") String token, @Query(value = "o", encoded = true) String oToken, @Query("etype") String eType);
    // Fetch key
    @GET("/mgsdk/account/getkey")
    Observable<XYCommonResp<EData>> getKey(@Query("t") String token, @Query(value = "o", encoded = true) String oToken, @Query("etype") String eType);
    // Report login activity online log
    @GET("/mgsdk/sdkconfig/activeLog")
    Observable<XYCommonResp> activeLog(@Query("t") String token, @Query(value = "o", encoded = true) String oToken,@Query("etype") String etype);

    // Mobile login
    @GET("/mgsdk/account/mobileLogin")
    Observable<XYCommonResp<EData>> mobileLogin(@Query("t") String token, @Query(value = "o", encoded = true) String oToken, @Query("etype") String eType);
    // Automatic mobile login
    @GET("/mgsdk/account/autoMobileLogin")
    Observable<XYCommonResp<EData>> autoMobileLogin(@Query("t") String token, @Query(value = "o", encoded = true) String oToken, @Query("etype") String eType);
    // Modify password
    @GET("/mgsdk/account/modifyPass")
    Observable<XYCommonResp<EData>> modifyPass(@Query("t") String token, @Query(value = "o", encoded = true) String oToken, @Query("etype") String eType);
    // Request order id
    @GET("/mgsdk/pay/returnOrderId")
    Observable<XYCommonResp<XYPayCenterOrder>> returnOrderId(@Query("adver_appid") String adverAppid,
                                                             @Query("app_id") String appId,
                                                             @Query("from") String from,
                                                             @Query("uid") String uid,
                                                             @Query("app_user_name") String app_user_name,
                                                             @Query("sid") String sid,
                                                             @Query("openuid") String openuid,
                                                             @Query("product_id") String product_id,
                                                             @Query("money") String money,
                                                             @Query("app_order_id") String app_order_id,
                                                             @Query("is_simulator") String is_simulator,
                                                             @Query("is_encode") String is_encode,
                                                             @Query("etype") String etype,
                                                             @Query("sign") String sign
    );

    // Load game data reporting
    @GET("/mgsdk/sdkconfig/logingame?nowap=yes")
    Observable<XYCommonResp<EData>> loginGame(@Query("t") String token, @Query(value = "o", encoded = true) String oToken, @Query("version") String version, @Query("etype") String eType);
    // Modify your account password
    @GET("/mgsdk/account/modifyPassHandle")
    Observable<XYCommonResp<EData>> modifyPassHandle(@Query("t") String token,@Query(value = "o", encoded = true) String oToken, @Query("etype") String etype);
}
