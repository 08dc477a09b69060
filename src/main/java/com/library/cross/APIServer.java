/*
 * Wraps a Retrofit REST client that fetches promotions for a package and counts their views and
 * clicks, each call sending the current access token. A failed call whose error message is exactly
 * "401 Unauthorized" gets new tokens, by the refresh grant when a refresh token is held or else by
 * the password grant. The token callback then repeats the original call, chosen by an action code:
 * 1 fetches promotions, 2 counts a view, and any other value counts a click. Fetched promotions go
 * to the ResponseHandler given to the constructor, and every callback reads and rewrites the
 * shared token fields.
 */
package com.library.cross;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.mime.TypedByteArray;

public class APIServer
{
    /**
     * GET of the promotion list for one package, with the token sent as a query parameter.
     */
    public interface GetAppsToPromoteService
    {
        @GET("/rest_api/apps")
        void get( @Query("package_name") String packageName, @Query("access_token") String access_token, Callback<Response> cb );
    }

    /**
     * Form-encoded POST that counts one view of a promotion by its id.
     */
    public interface IncrementViewToPromotionService
    {
        @FormUrlEncoded
        @POST("/rest_api/apps/incrementViews")
        void post( @Field("id_promotion") int id_promotion, @Field("access_token") String access_token, Callback<Response> cb );
    }

    /**
     * Form-encoded POST that counts one click of a promotion by its id.
     */
    public interface IncrementClickToPromotionService
    {
        @FormUrlEncoded
        @POST("/rest_api/apps/incrementClicks")
        void post( @Field("id_promotion") int id_promotion, @Field("access_token") String access_token, Callback<Response> cb );
    }

    /**
     * Token request with the refresh grant; refreshAccessToken passes "refresh_token" as the grant
     * type.
     */
    public interface RefreshToken
    {
        @FormUrlEncoded
        @POST("/oauth/v2/token")
        void get( @Field("grant_type") String grantType, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("refresh_token") String refreshToken, Callback<Response> cb );
    }

    /**
     * Token request with the password grant, sending the stored user name and password with the
     * client id and secret.
     */
    public interface GetToken
    {
        @FormUrlEncoded
        @POST("/oauth/v2/token")
        void get( @Field("grant_type") String grantType, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("username") String username, @Field("password") String password, Callback<Response> cb );
    }

    /**
     * Receives the raw response of a successful promotion fetch and reads the body itself.
     */
    public interface ResponseHandler
    {
        public void onResponse( Response response );
    }

    static String baseUrl = "";


    String clientId;
    String clientSecret;
    String username;
    String password;

    String packageName;

    /**
     * Both start empty, so the first call goes out with an empty token, and an empty refreshToken
     * selects the password grant after a 401.
     */
    String accessToken = "";
    String refreshToken = "";

    OkHttpClient httpClient;
    RestAdapter restAdapter;

    Gson gson;

    String grantType = "";


    /**
     * Gets only the results of fetchPromotions; the count calls report nothing back.
     */
    ResponseHandler listener;

    /**
     * Sends the package name and the current token, and on success hands the response straight to
     * the listener.
     */
    public void fetchPromotions()
    {
        GetAppsToPromoteService service = restAdapter.create( GetAppsToPromoteService.class );

        service.get( packageName, accessToken, new Callback<Response>()
        {
            @Override
            public void success( Response response, Response response2 )
            {
                listener.onResponse( response );
            }

            @Override
            public void failure( RetrofitError retrofitError )
            {
                if( retrofitError != null )
                {
                    // Only an error with exactly this message triggers new tokens; any other
                    // failure, such as a timeout, is dropped.
                    if( "401 Unauthorized".equals( retrofitError.getMessage() ) )
                    {
                        // Action 1 tells the token callback to call fetchPromotions again once the
                        // new token is stored.
                        if( refreshToken.isEmpty() )
                        {
                            requestAccessToken( 1, 0 );
                        }
                        else
                            refreshAccessToken( 1, 0 );
                    }
                }
            }
        } );
    }

    /**
     * Success is ignored; the id is final so that the failure callback can pass it on for the
     * retry.
     */
    public void incrementViews( final int promotionId )
    {
        IncrementViewToPromotionService service = restAdapter.create( IncrementViewToPromotionService.class );

        service.post( promotionId, accessToken, new Callback<Response>()
        {
            @Override
            public void success( Response response, Response response2 )
            {
            }

            @Override
            public void failure( RetrofitError retrofitError )
            {
                if( retrofitError != null )
                {
                    if( "401 Unauthorized".equals( retrofitError.getMessage() ) )
                    {
                        if( refreshToken.isEmpty() )
                        {
                            // Example: incrementViews(7) gets a 401 while no refresh token is
                            // held, so requestAccessToken(2, 7) runs, stores both tokens and calls
                            // incrementViews(7) again.
                            requestAccessToken( 2, promotionId );
                        }
                        else
                            refreshAccessToken( 2, promotionId );
                    }
                }
            }
        } );
    }

    /**
     * Gets a new token pair with the password grant; action and promotionId only pass through to
     * choose the call that is repeated after success.
     */
    public void requestAccessToken( final int action, final int promotionId )
    {
        GetToken service = restAdapter.create( GetToken.class );

        service.get( "password", clientId, clientSecret, username, password, new Callback<Response>()
        {
            @Override
            public void success( Response response, Response response2 )
            {
                if( response != null )
                {
                    // The cast expects a byte-array body, and new String decodes its bytes with
                    // the platform's default charset.
                    String output = new String( ( ( TypedByteArray ) response.getBody() ).getBytes() );

                    Log.i( "getTokenSuccess", "token received" );

                    try
                    {
                        JSONObject authJson = new JSONObject( output );

                        // getString throws JSONException when a key is missing, which skips the
                        // repeat below, though the access token may already be stored by then.
                        accessToken = authJson.getString( "access_token" );
                        refreshToken = authJson.getString( "refresh_token" );


                        // The tokens are stored first because the repeated call reads accessToken
                        // when it builds its request.
                        if( action == 1 )
                            fetchPromotions();
                        else if( action == 2 )
                            incrementViews( promotionId );
                        else
                            incrementClicks( promotionId );

                    }
                    catch( JSONException e )
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure( RetrofitError retrofitError )
            {
                // A failed password grant is only logged, and the original call is not repeated.
                if( retrofitError != null )
                {
                    Log.i( "getTokenError", String.valueOf( retrofitError.getMessage() ) );
                }

            }
        } );
    }

    /**
     * Follows the same flow as incrementViews, using action 3 for the retry.
     */
    public void incrementClicks( final int promotionId )
    {
        IncrementClickToPromotionService service = restAdapter.create( IncrementClickToPromotionService.class );

        service.post( promotionId, accessToken, new Callback<Response>()
        {
            @Override
            public void success( Response response, Response response2 )
            {

            }

            @Override
            public void failure( RetrofitError retrofitError )
            {
                if( retrofitError != null )
                {
                    if( "401 Unauthorized".equals( retrofitError.getMessage() ) )
                    {
                        if( refreshToken.isEmpty() )
                        {
                            requestAccessToken( 3, promotionId );
                        }
                        else
                            refreshAccessToken( 3, promotionId );
                    }
                }
            }
        } );
    }

    /**
     * Exchanges the held refresh token for a new pair, then repeats the call chosen by action, as
     * requestAccessToken does.
     */
    public void refreshAccessToken( final int action, final int promotionId )
    {
        RefreshToken refreshAuthService = restAdapter.create( RefreshToken.class );

        grantType = "refresh_token";

        refreshAuthService.get( grantType, clientId, clientSecret, refreshToken, new Callback<Response>()
        {
            @Override
            public void success( Response response, Response response2 )
            {
                if( response != null )
                {
                    String output = new String( ( ( TypedByteArray ) response.getBody() ).getBytes() );

                    Log.i( "RefreshTokenSuccess", "token received" );

                    try
                    {
                        JSONObject authJson = new JSONObject( output );

                        accessToken = authJson.getString( "access_token" );
                        // The new refresh token replaces the old one, so the next refresh uses it.
                        refreshToken = authJson.getString( "refresh_token" );


                        if( action == 1 )
                            fetchPromotions();
                        else if( action == 2 )
                            incrementViews( promotionId );
                        else
                            incrementClicks( promotionId );
                    }
                    catch( JSONException e )
                    {
                        e.printStackTrace();
                    }
                }
            }

            // A refused refresh token is dropped, and the password grant gets new tokens and
            // repeats the call.
            @Override
            public void failure( RetrofitError retrofitError )
            {
                refreshToken = "";
                requestAccessToken( action, promotionId );
            }
        } );
    }


    /**
     * Stores the settings and builds one RestAdapter from which every service proxy is created; no
     * request is sent here.
     */
    public APIServer( String pn, ResponseHandler listener, String baseUrl1, String client_id, String client_secret, String user, String pass )
    {
        this.listener = listener;
        packageName = pn;

        baseUrl = baseUrl1;
        clientId = client_id;
        clientSecret = client_secret;
        username = user;
        password = pass;

        gson = new GsonBuilder().setDateFormat( "yyyy-MM-dd" ).create();

        httpClient = new OkHttpClient();

        // Each request waits up to 30 seconds to connect and up to 30 seconds for each read.
        httpClient.setReadTimeout( 30, TimeUnit.SECONDS );
        httpClient.setConnectTimeout( 30, TimeUnit.SECONDS );

        // Services built from this adapter send to baseUrl1 through OkHttp with the timeouts set
        // above.
        restAdapter = new RestAdapter.Builder().setEndpoint( baseUrl1 ).setConverter( new GsonConverter( gson ) ).setClient( new OkClient( httpClient ) ).build();

    }
}
