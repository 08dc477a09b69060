/*
 * Runs the app's entry screen, where the user signs in with Facebook, Google, Twitter or
 * anonymously, and Firebase Authentication and the Realtime Database record the account before
 * MainActivity opens. Each provider path first fills the shared email, firstName, lastName and
 * pictureUrl fields. It then turns the provider token into a Firebase credential and, on success,
 * calls registerUser, which writes a UserInfo record only when none exists for the uid. Provider
 * results come back through onActivityResult, which routes them by request code and by the
 * loginType field set when the Facebook or Twitter row is tapped. onStart uses the current
 * Firebase user and the app-wide counter to choose between relaunching once with the current
 * language, showing the start button, or leaving the sign-in rows in place.
 */
package com.calvevo.getfit.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluejamesbond.text.DocumentView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calvevo.getfit.MyApp;
import com.calvevo.getfit.R;
import com.calvevo.getfit.model.UserInfo;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.TwitterCore;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Holds the views, the sign-in clients and the profile fields that the asynchronous sign-in
 * callbacks fill and registerUser later reads.
 */
public class StartActivity extends AppCompatActivity {

    LinearLayout startLayout;
    Button startButton;
    InterstitialAd interstitialAd;

    TextView mentionsText;

    RelativeLayout skipLoginLayout;
    RelativeLayout facebookLayout;
    RelativeLayout googleLayout;
    RelativeLayout twitterLayout;

    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it, and any
     * other code falls through to the Twitter or Facebook branch.
     */
    int googleSignInRequestCode = 1586;
    /**
     * Only the Twitter and Facebook row clicks set this, before they click the SDK button; nothing
     * here resets it, so a later non-Google result goes to the provider tapped last.
     */
    int loginType = 0; //0 = none, 1 = twitter, 2 = facebook

    /**
     * Receives Facebook results that onActivityResult forwards and dispatches them to the callback
     * registered on facebookLoginButton.
     */
    CallbackManager callbackManager;
    SharedPreferences preferences;
    TwitterLoginButton twitterLoginButton;
    LoginButton facebookLoginButton;
    GoogleApiClient googleApiClient;
    FirebaseAuth auth;
    FirebaseUser firebaseUser;

    /**
     * Profile fields shared by the sign-in callbacks and registerUser; they start empty, so an
     * anonymous sign-in with no earlier provider attempt stores empty names and email.
     */
    String email = "";
    String firstName = "";
    String lastName = "";
    String pictureUrl = "";

    LinearLayout connectionButtons;
    MyApp app;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_start );

        app = ( MyApp ) getApplicationContext();
        app.getLibrary().setActivity( this );
        app.getLibrary().showPromotion( this );

        mentionsText = ( TextView ) findViewById( R.id.mentions );

        skipLoginLayout = ( RelativeLayout ) findViewById( R.id.skipLoginRL );
        facebookLayout = ( RelativeLayout ) findViewById( R.id.facebookRL );
        googleLayout = ( RelativeLayout ) findViewById( R.id.googleRL );
        twitterLayout = ( RelativeLayout ) findViewById( R.id.twitterRL );
        facebookLoginButton = ( LoginButton ) findViewById( R.id.facebookloginButton );
        connectionButtons = ( LinearLayout ) findViewById( R.id.connectionButtonsLN );
        twitterLoginButton = ( TwitterLoginButton ) findViewById( R.id.twitterloginButton );

        startLayout = ( LinearLayout ) findViewById( R.id.startLN );
        startButton = ( Button ) findViewById( R.id.startButton );

        // Set up the interstitial ad
        interstitialAd = new InterstitialAd( this );
        interstitialAd.setAdUnitId( getResources().getString( R.string.start_interstitial_ad_unit_id ) );

        interstitialAd.setAdListener( new AdListener() {
            // Opens MainActivity and finishes this screen, the same step the start button takes
            // itself when it does not call b().
            @Override
            public void c() {
                startActivity( new Intent( StartActivity.this, MainActivity.class ) );
                finish();
            }
        } );

        // Starts loading the interstitial as soon as its listener is set, well before the start
        // button can be tapped.
        requestAd();

        startButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // When isConnected() returns false, only the not_connected toast is shown and the
                // screen stays.
                if ( new ConnectionChecker( StartActivity.this ).isConnected() ) {

                    // If interstitialAd.a() returns true, this branch only calls b() and leaves
                    // navigation to the listener's c() body; otherwise it opens MainActivity and
                    // finishes right away.
                    if ( interstitialAd.a() ) {
                        interstitialAd.b();
                    } else {
                        startActivity( new Intent( StartActivity.this, MainActivity.class ) );
                        finish();
                    }

                } else {
                    Toast.makeText( StartActivity.this, getResources().getString( R.string.not_connected ), Toast.LENGTH_SHORT ).show();
                }
            }
        } );

        // ORs the underline flag into the existing paint flags, so the mentions text keeps every
        // flag it already had.
        mentionsText.setPaintFlags( mentionsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
        // The Facebook SDK is set up here, before the login button's callback is registered
        // further down.
        FacebookSdk.sdkInitialize( getApplicationContext() );
        AppEventsLogger.activateApp( this );

        //Firebase init
        auth = FirebaseAuth.getInstance();
        // Only a starting value; onStart reads the current user again and registerUser refreshes
        // it after sign-in.
        firebaseUser = auth.getCurrentUser();

        mentionsText.setOnClickListener( ( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The mentions dialog is built afresh on every tap, with no title bar and the
                // slide animation style.
                final Dialog dialog = new Dialog( StartActivity.this, R.style.DialogSlideAnim );
                dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
                // Include mentions_dialog.xml file
                dialog.setContentView( R.layout.mentions_dialog );

                Display display = getWindowManager().getDefaultDisplay();

                // set screen width and height for dialog
                int width = display.getWidth();
                int height = display.getHeight();
                // Width loses 5 percent and height 10 percent, using integer division; for example
                // a 1080 by 1920 display gives 1080 - 54 = 1026 by 1920 - 192 = 1728 pixels.
                dialog.getWindow().setLayout( ( width - ( ( 5 * width ) / 100 ) ), ( height - ( ( 10 * height ) / 100 ) ) );

                // Each DocumentView in mentions_dialog gets the string resource of the same
                // section name with a 2 suffix.
                DocumentView privacy, info, log, cookies, service, security, links, children, changes, contact;

                privacy = ( DocumentView ) dialog.findViewById( R.id.privacy );
                info = ( DocumentView ) dialog.findViewById( R.id.info );
                log = ( DocumentView ) dialog.findViewById( R.id.log );
                cookies = ( DocumentView ) dialog.findViewById( R.id.cookies );
                service = ( DocumentView ) dialog.findViewById( R.id.services );
                security = ( DocumentView ) dialog.findViewById( R.id.security );
                links = ( DocumentView ) dialog.findViewById( R.id.links );
                children = ( DocumentView ) dialog.findViewById( R.id.children );
                changes = ( DocumentView ) dialog.findViewById( R.id.changes );
                contact = ( DocumentView ) dialog.findViewById( R.id.contact );

                privacy.setText( getResources().getString( R.string.privacy2 ) );
                info.setText( getResources().getString( R.string.info2 ) );
                log.setText( getResources().getString( R.string.log2 ) );
                cookies.setText( getResources().getString( R.string.cookies2 ) );
                service.setText( getResources().getString( R.string.service2 ) );
                security.setText( getResources().getString( R.string.security2 ) );
                links.setText( getResources().getString( R.string.links2 ) );
                children.setText( getResources().getString( R.string.children2 ) );
                changes.setText( getResources().getString( R.string.changes2 ) );
                contact.setText( getResources().getString( R.string.contact2 ) );

                // Replaces the dialog theme's default window background with the transparent3
                // color resource.
                dialog.getWindow().setBackgroundDrawable( new ColorDrawable( getResources().getColor( R.color.transparent3 ) ) );

                // show dialog on screen
                dialog.show();
            }
        } ) );

        //Facebook button listener
        facebookLoginButton.setReadPermissions( "email" );

        // Facebook results reach this manager only through onActivityResult, and only while
        // loginType is 2.
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton.registerCallback( callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess( final LoginResult loginResult ) {
                Log.i( "facebook", "success" + loginResult.toString() );

                // The Firebase sign-in starts only inside this request's completion callback, so a
                // null profile or a JSON error never reaches registerUser.
                GraphRequest request = GraphRequest.newMeRequest( loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted( JSONObject object, GraphResponse response ) {
                        if ( object != null ) {
                            try {
                                Log.i( "Facebook request", object.toString() );
                                // getString throws JSONException when a key is absent, for example
                                // when the account shares no email; the trace is printed and no
                                // Firebase sign-in follows, though the fields read before the
                                // missing key are already overwritten.
                                email = object.getString( "email" );
                                firstName = object.getString( "first_name" );
                                lastName = object.getString( "last_name" );
                                // The picture address is built from the account id and asks for a
                                // large 1000 by 1000 image; registerUser later receives it as
                                // pictureV.
                                pictureUrl = "http://graph.facebook.com/" + object.getString( "id" )
                                        + "/picture?type=large&width=1000&height=1000";

                                String accessToken = loginResult.getAccessToken().getToken();
                                handleFacebookAccessToken( accessToken );
                            } catch ( JSONException e ) {
                                e.printStackTrace();
                            }
                        } else {
                            // A null object means no profile came back; logging out of Facebook
                            // lets the next tap start a fresh login.
                            LoginManager.getInstance().logOut();
                            Toast.makeText( StartActivity.this, "An error occured, please try again!", Toast.LENGTH_SHORT ).show();
                        }
                    }
                } );

                Bundle parameters = new Bundle();
                // The fields parameter names the four keys read in onCompleted, and executeAsync
                // delivers the response to that callback later.
                parameters.putString( "fields", "id, first_name, last_name, email" );
                request.setParameters( parameters );
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.i( "facebook", "cancel" );
            }

            @Override
            public void onError( FacebookException error ) {
                Log.i( "facebook", "error" );
            }
        } );

        //Google signIn option
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_SIGN_IN )
                .requestIdToken( getResources().getString( R.string.web_client_id ) )
                .requestEmail()
                .build();

        // The options ask for an ID token for the web client id plus the email;
        // firebaseAuthWithGoogle needs that ID token to build its credential.
        googleApiClient = new GoogleApiClient.Builder( this )
                .addApi( Auth.GOOGLE_SIGN_IN_API, gso )
                .build();

        //Skip registration by signing in anonymously
        skipLoginLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Toast.makeText( StartActivity.this, getResources().getString( R.string.login_in ), Toast.LENGTH_SHORT ).show();
                signInAnonymously();
            }
        } );

        // A successful Twitter login hands its session to handleTwitterSession; a failure is only
        // logged.
        twitterLoginButton.setCallback( new Callback<TwitterSession>() {
            @Override
            public void success( Result<TwitterSession> result ) {
                Log.i( "Twitter", "success" );
                handleTwitterSession( result.data );
            }

            @Override
            public void failure( TwitterException exception ) {
                Log.i( "Twitter", "failure" );
            }
        } ); //twitter callback


        //Set listeners to connect buttons
        googleLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The fixed request code lets onActivityResult tell this result apart from the
                // others, so this path does not set loginType.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent( googleApiClient );
                Toast.makeText( StartActivity.this, getResources().getString( R.string.login_in ), Toast.LENGTH_SHORT ).show();
                startActivityForResult( signInIntent, googleSignInRequestCode );
            }
        } );

        facebookLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // loginType must be set before performClick, because the Facebook result returns
                // through onActivityResult and is forwarded only while loginType is 2.
                loginType = 2;
                Toast.makeText( StartActivity.this, getResources().getString( R.string.login_in ), Toast.LENGTH_SHORT ).show();
                facebookLoginButton.performClick();
            }
        } );

        twitterLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Set to 1 before the click for the same reason, so onActivityResult forwards the
                // result to twitterLoginButton.
                loginType = 1;
                Toast.makeText( StartActivity.this, getResources().getString( R.string.login_in ), Toast.LENGTH_SHORT ).show();
                twitterLoginButton.performClick();
            }
        } );
        //load adMob banner ad
        loadBannerAd();
    }

    /**
     * Fills the profile fields from the account and then signs in to Firebase with acct.getIdToken().
     */
    private void handleSignInResult( GoogleSignInResult result ) {
        Log.d( "google account", "handleSignInResult:" + result.getStatus().toString() );
        // A failed result is only logged above, with no toast and no Firebase sign-in.
        if ( result.isSuccess() ) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();

            Log.i( "google email", acct.getEmail() );
            Log.i( "google picture", acct.getPhotoUrl().toString() );

            // These overwrite whatever an earlier provider attempt left in the shared fields.
            email = acct.getEmail();
            firstName = acct.getGivenName();
            lastName = acct.getFamilyName();
            pictureUrl = acct.getPhotoUrl().toString();

            firebaseAuthWithGoogle( acct.getIdToken() );

        }
    }

    /**
     * Turns the Facebook access token into a Firebase credential; on success the Facebook picture
     * goes into registerUser's first argument, and on failure the exception is only logged.
     */
    private void handleFacebookAccessToken( final String token ) {
        Log.d( "facebook firebase", "handleFacebookAccessToken" );
        AuthCredential credential = FacebookAuthProvider.getCredential( token );
        // Passing the activity ties the listener to it, so the callback is dropped if the activity
        // stops before the task completes.
        auth.signInWithCredential( credential )
                .addOnCompleteListener( this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete( Task<AuthResult> task ) {
                        if ( task.isSuccessful() ) {
                            Log.d( "facebook firebase2", "linkWithCredential:success" );
                            task.getResult().getUser();
                            registerUser( pictureUrl, "", "" );

                        } else {
                            Log.w( "facebook firebase2", "linkWithCredential:failure", task.getException() );
                        }
                    }
                } );
    }

    /**
     * Builds a Google credential from the ID token alone, with a null access token; on success the
     * Google photo address goes into registerUser's third argument.
     */
    private void firebaseAuthWithGoogle( final String token ) {
        Log.d( "firebase with google", "firebaseAuthWithGoogle" );
        AuthCredential credential = GoogleAuthProvider.getCredential( token, null );
        auth.signInWithCredential( credential )
                .addOnCompleteListener( this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete( Task<AuthResult> task ) {
                        if ( task.isSuccessful() ) {
                            Log.d( "google firebase2", "linkWithCredential:success" );
                            task.getResult().getUser();
                            registerUser( "", "", pictureUrl );
                        } else {
                            Log.w( "google firebase2", "linkWithCredential:failure", task.getException() );
                        }
                    }
                } );
    }

    /**
     * Signs in anonymously and on success calls registerUser with three empty pictures and
     * whatever the shared profile fields hold; a failed task does nothing, so the click's toast is
     * the only feedback.
     */
    private void signInAnonymously() {
        auth.signInAnonymously()
                .addOnCompleteListener( this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete( Task<AuthResult> task ) {
                        if ( task.isSuccessful() ) {
                            Log.d( "Anonymous", "signInAnonymously:success" );
                            auth.getCurrentUser();
                            registerUser( "", "", "" );
                        }
                    }
                } );
    }

    /**
     * Called only from onCreate, so each activity instance loads the interstitial once.
     */
    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .b( "SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID" )
                .build();
        interstitialAd.loadAd( adRequest );
    }

    /**
     * Has the Twitter account service verify the session with verifyCredentials(true, true, true),
     * fills the profile fields from the returned User, and only then signs in to Firebase.
     */
    public void handleTwitterSession( final TwitterSession session ) {
        Log.i( "twitter data", session.toString() );
        TwitterCore.getInstance().getApiClient().getAccountService().verifyCredentials( true, true, true ).enqueue( new Callback<User>() {
            @Override
            public void success( Result<User> result ) {
                pictureUrl = result.data.profileImageUrl;
                // String.replace removes every "_normal" substring, so an address ending in
                // "abc_normal.jpg" becomes "abc.jpg".
                pictureUrl = pictureUrl.replace( "_normal", "" );
                email = result.data.email;

                // Splitting on runs of word characters leaves the separators plus a leading empty
                // string, so "Ann Marie Lee" gives 3 pieces and "Ann" gives none; the space check
                // rules out names like "Ann-Lee", whose 2 pieces hold no space. The last word
                // becomes lastName and the rest firstName, here "Lee" and "Ann Marie".
                if ( result.data.name.split( "\\w+" ).length > 1 && result.data.name.lastIndexOf( ' ' ) >= 0 ) {
                    lastName = result.data.name.substring( result.data.name.lastIndexOf( " " ) + 1 );
                    firstName = result.data.name.substring( 0, result.data.name.lastIndexOf( ' ' ) );
                } else {
                    // In this branch lastName keeps its earlier value, which is empty unless a
                    // previous provider set it.
                    firstName = result.data.name;
                }

                // Twitter's Firebase credential takes both the token and the secret from the
                // session's auth token.
                AuthCredential credential = TwitterAuthProvider.getCredential( session.getAuthToken().token, session.getAuthToken().secret );
                auth.signInWithCredential( credential )
                        .addOnCompleteListener( StartActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete( Task<AuthResult> task ) {
                                if ( task.isSuccessful() ) {
                                    Log.d( "twitter firebase2", "linkWithCredential:success" );
                                    task.getResult().getUser();
                                    // The Twitter picture is the second argument, which
                                    // registerUser passes to UserInfo last.
                                    registerUser( "", pictureUrl, "" );
                                } else {
                                    Log.w( "twitter firebase2", "linkWithCredential:failure", task.getException() );
                                }
                            }
                        } );
            }

            @Override
            public void failure( TwitterException exception ) {

            }
        } );

    }

    /**
     * Builds a Locale from the language code alone, so any country part of the current locale is
     * dropped, then applies it to the resources and restarts this activity so strings and layouts
     * load under it.
     */
    public void changeLanguage( String lang ) {
        Locale myLocale;
        myLocale = new Locale( lang );
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration( conf, dm );

        Intent refresh = new Intent( this, StartActivity.class );
        startActivity( refresh );

        // finish follows startActivity so the new instance replaces this one; onStart sets the
        // counter to 1 right after this returns, before the new instance reaches its own onStart,
        // so the restart happens once.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Check if user is signed in (non-null) and update UI accordingly.
        firebaseUser = auth.getCurrentUser();

        // With a signed-in user, the first start (counter 0) only relaunches under the current
        // language; the relaunched instance sees counter 1, hides the provider buttons and shows
        // the start button.
        if ( firebaseUser != null ) {
            if ( app.getCounter() == 0 ) {
                Log.i( "lang", getResources().getConfiguration().locale.getLanguage() );
                changeLanguage( getResources().getConfiguration().locale.getLanguage() );
                app.setCounter( 1 );
            } else {
                connectionButtons.setVisibility( View.GONE );
                startLayout.setVisibility( View.VISIBLE );

                // Without a connection the toast is shown and a main-thread Handler finishes the
                // activity after 2000 ms.
                if ( !new ConnectionChecker( StartActivity.this ).isConnected() ) {
                    Toast.makeText( StartActivity.this, getResources().getString( R.string.not_connected ), Toast.LENGTH_SHORT ).show();
                    new Handler().postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            finish(); //close the app if there is no connection
                        }
                    }, 2000 );
                }
            }
        } else {
            // With no user, first_use is written as 1 into the package-named preferences on every
            // start, and apply() saves it in the background.
            preferences = getSharedPreferences( getPackageName(), MODE_PRIVATE );
            preferences.edit().putInt( "first_use", 1 ).apply();
            // Same one-time language relaunch as the signed-in branch; afterwards the sign-in rows
            // stay as the layout shows them.
            if ( app.getCounter() == 0 ) {
                Log.i( "lang", getResources().getConfiguration().locale.getLanguage() );
                changeLanguage( getResources().getConfiguration().locale.getLanguage() );
                app.setCounter( 1 );
            }
        }
    }

    //Register the user in the database
    public void registerUser( final String pictureV, final String pictureT, final String pictureG ) {

        // The current user is read again because every caller runs right after a successful
        // sign-in, when the field set in onCreate or onStart may be stale.
        firebaseUser = auth.getCurrentUser();

        // Records live at SweatCoinDatabase/users/<firebaseUser.getUid()>.
        final DatabaseReference usersRef = FirebaseDatabase.getInstance().getReference( "SweatCoinDatabase" ).child( "users" );

        // The constructor takes pictureG before pictureT, the reverse of this method's parameter
        // order. The names and email are those the sign-in read; they stay empty for an anonymous
        // user.
        final UserInfo userInfo = new UserInfo( firebaseUser.getUid(), 0, 0, firstName, lastName, email, "", pictureV, pictureG, pictureT );

        // A single read decides whether the uid node exists; an existing record is left untouched,
        // so a returning user keeps stored data, and both cases then open MainActivity.
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot snapshot ) {

                if ( !snapshot.exists() ) {
                    Log.i( "TAG", "Member does not exist!" );
                    // setValue writes the whole UserInfo and is not awaited, so MainActivity
                    // starts while the write may still be pending.
                    usersRef.child( firebaseUser.getUid() ).setValue( userInfo );
                } else {
                    Log.i( "TAG", "Member exists!" );
                }

                startActivity( new Intent( StartActivity.this, MainActivity.class ) );
                finish();
            }

            @Override
            public void onCancelled( DatabaseError error ) {

            }
        };

        // A single-value listener fires once and is then removed, so the record is checked once
        // per sign-in.
        usersRef.child( firebaseUser.getUid() ).addListenerForSingleValueEvent( listener );
    }

    @Override
    protected void attachBaseContext( Context newBase ) {
        // Wrapping the base context lets the Calligraphy wrapper handle fonts in the views this
        // activity inflates.
        super.attachBaseContext( CalligraphyContextWrapper.wrap( newBase ) );
    }

    //Load the banner ad
    public void loadBannerAd() {
        // Loads a default request into the adView banner; it must run after setContentView, which
        // is why onCreate calls it last.
        AdView mAdView = ( AdView ) findViewById( R.id.adView );
        AdRequest adRequest8 = new AdRequest.Builder().build();
        mAdView.loadAd( adRequest8 );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        Log.i( "onActivityResult", "onActivityResult inside fragment: " );
        Log.i( "requestCode", String.valueOf( requestCode ) );

        // Result returned from the Google sign-in intent
        if ( requestCode == googleSignInRequestCode ) {
            // handleSignInResult uses this result's isSuccess to decide whether the Firebase
            // sign-in starts.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent( data );
            Log.i( "Google", "onActivityResult: " );
            handleSignInResult( result );
        } else {
            // Other request codes go to the SDK that loginType names, and with loginType 0 the
            // result is dropped; the Facebook log line runs for every non-Google result, whichever
            // provider it came from.
            if ( loginType == 1 ) { //twitter
                twitterLoginButton.onActivityResult( requestCode, resultCode, data );
            } else if ( loginType == 2 ) {
                callbackManager.onActivityResult( requestCode, resultCode, data );
            }
            Log.i( "Facebook", "onActivityResult: " );
        }
    }
}
