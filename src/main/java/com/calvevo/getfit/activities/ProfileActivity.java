/*
 * Lets the signed-in Firebase user view and edit a profile (first name, last name, PayPal email)
 * and attach or detach Google, Facebook and Twitter sign-ins. Each provider flow first stores the
 * user's name, email and picture URL in shared fields. It then tries to link the provider
 * credential to the current Firebase user; on success saveUserToDatabase writes those fields under
 * the user's node and the connection tiles are repainted. When linking fails, a "link" flag is
 * stored and the activity signs in with the credential instead, so the auth-state listener can
 * restart the app from MainActivity. Two database listeners keep the form and the profile picture
 * in step with the user's node, and unlinking a provider blanks its picture entry so another
 * picture is chosen.
 */
package com.calvevo.getfit.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.calvevo.getfit.R;
import com.calvevo.getfit.model.UserInfo;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a signed-in Firebase user when it is created, because onCreate reads that user's uid
 * directly.
 */
public class ProfileActivity extends AppCompatActivity {

    RelativeLayout facebookLayout;
    RelativeLayout googleLayout;
    RelativeLayout twitterLayout;

    TextView googleStatusText;
    TextView twitterStatusText;
    TextView facebookStatusText;
    /**
     * Profile values from the most recent provider sign-in. The provider handlers fill them before
     * starting the Firebase link, and saveUserToDatabase reads them when the link or sign-in
     * completes, so they must be set first. A one-word Twitter name sets only firstName, so
     * lastName keeps whatever it held before.
     */
    String paypalEmail;
    String firstName;
    String lastName;
    String pictureUrl;
    FirebaseAuth firebaseAuth;
    /**
     * Reassigned by onCreate, updateConnectionButtons and each is...Connected method, so it holds
     * the user as of the latest of those reads.
     */
    FirebaseUser firebaseUser;
    TwitterLoginButton twitterLoginButton;
    /**
     * Receives forwarded activity results only when pendingProvider is 2.
     */
    CallbackManager facebookCallbackManager;
    LoginButton facebookLoginButton;
    /**
     * Built in onCreate with the Google sign-in API; used to create the sign-in intent and, on
     * unlink, to sign out.
     */
    GoogleApiClient googleApiClient;
    /**
     * Request code for the Google sign-in screen. onActivityResult checks it before looking at
     * pendingProvider, so it must differ from the request codes the Facebook and Twitter SDKs use.
     */
    int googleSignInRequestCode = 1586;
    EditText firstNameEdit;
    EditText lastNameEdit;
    EditText paypalEmailEdit;
    Button saveButton;
    /**
     * Preferences file named after the package. It holds the "link" flag, which is 1 while a
     * fallback sign-in is pending, and the "openProfile" flag that is set before the restart.
     */
    SharedPreferences preferences;
    /**
     * Points at SweatCoinDatabase/users/<uid> for the user present in onCreate. The save button
     * and both load listeners use it. saveUserToDatabase builds its own reference from the user it
     * is given, and after a fallback sign-in that can be a different uid.
     */
    DatabaseReference userRef;
    TextView firstNameText;
    TextView lastNameText;
    CircularImageView profileImage;
    /**
     * Created in onCreate by setupAuthListener and registered only between onStart and onStop.
     */
    FirebaseAuth.AuthStateListener authListener;
    /**
     * Chooses which SDK gets non-Google activity results: 1 for Twitter, 2 for Facebook, and 0
     * before any tile was tapped, in which case those results reach no SDK. It is set on the tap
     * just before the SDK login starts and is never cleared, so it names the last provider
     * started.
     */
    int pendingProvider = 0;
    ImageView returnImage;

    /**
     * Unpacks a Google sign-in result. On success it stores the email, given name, family name and
     * photo URL in the shared fields, then passes the ID token to firebaseAuthWithGoogle. A failed
     * result is only logged and nothing is linked. The ID token is present because the sign-in
     * options request it with the web client id.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("google account", "handleSignInResult:" + result.getStatus().toString());
        if (result.isSuccess()) {
            com.google.android.gms.auth.api.signin.GoogleSignInAccount acct = result.getSignInAccount();
            Log.i("google email", acct.getEmail());
            Log.i("google picture", acct.getPhotoUrl().toString());
            // The Google account email becomes the PayPal email; the user can change it later in
            // the form and save it.
            paypalEmail = acct.getEmail();
            firstName = acct.getGivenName();
            lastName = acct.getFamilyName();
            pictureUrl = acct.getPhotoUrl().toString();

            firebaseAuthWithGoogle(acct.getIdToken());
        }
    }

    /**
     * Turns the Google ID token into a Firebase credential and tries to attach it to the current
     * user. On success the profile fields are saved with picture key 1 and the tiles are
     * repainted. On failure, for example when that Google account already belongs to another
     * Firebase user, it falls back to signing in with the credential, which switches the current
     * user.
     */
    private void firebaseAuthWithGoogle(String idToken) {
        Log.d("firebase with google", "firebaseAuthWithGoogle:" + idToken);

        final AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);

        // Linking keeps the current uid, so on success the data lands under the same node that
        // userRef watches.
        firebaseAuth.getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(final Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("google firebase2", "linkWithCredential:success");
                            FirebaseUser user = task.getResult().getUser();
                            saveUserToDatabase(user, 1);
                            updateConnectionButtons();
                        } else {
                            Log.w("google firebase2", "linkWithCredential:failure", task.getException());
                            // The flag is set before signInWithCredential so that the auth-state
                            // change caused by that sign-in finds it and restarts from
                            // MainActivity. The inner callback sets it back to 0 if the sign-in
                            // fails.
                            preferences.edit().putInt("link", 1).apply();
                            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {
                                    preferences = getSharedPreferences(getPackageName(), 0);
                                    if (!task.isSuccessful()) {
                                        // Neither linked nor signed in: no restart, the profile stays as it was.
                                        preferences.edit().putInt("link", 0).apply();
                                        return;
                                    }
                                    // The sign-in succeeded: the profile fields are written under
                                    // the new user's uid, and the restart itself is left to the
                                    // auth-state listener.
                                    FirebaseUser user = task.getResult().getUser();
                                    saveUserToDatabase(user, 1);
                                    Log.i("new user id 2", user.getUid());
                                }
                            });
                        }


                    }
                });


    }

    // Facebook
    private void handleFacebookAccessToken(String token) {
        // Same link-then-fallback flow as the Google path, using a Facebook access token and
        // picture key 2. The profile fields must already be filled by the Graph request; onCreate
        // ensures this by calling this method from inside the Graph callback.
        Log.d("facebook firebase", "handleFacebookAccessToken:" + token);

        final AuthCredential credential = FacebookAuthProvider.getCredential(token);
        firebaseAuth.getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(final Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("facebook firebase2", "linkWithCredential:success");


                            FirebaseUser user = task.getResult().getUser();

                            saveUserToDatabase(user, 2);
                            updateConnectionButtons();

                        } else {
                            Log.w("facebook firebase2", "linkWithCredential:failure", task.getException());
                            preferences = getSharedPreferences(getPackageName(), 0);
                            preferences.edit().putInt("link", 1).apply();
                            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {
                                    if (!task.isSuccessful()) {
                                        // Neither linked nor signed in: no restart, the profile stays as it was.
                                        preferences.edit().putInt("link", 0).apply();
                                        return;
                                    }
                                    FirebaseUser user = task.getResult().getUser();
                                    Log.i("new user id 2", user.getUid());
                                    saveUserToDatabase(user, 2);
                                }
                            });
                        }


                    }
                });


    }

    /**
     * Builds the listener that completes a fallback sign-in. When a user is signed in and the
     * "link" flag is 1, it clears the flag, sets "openProfile" to 1, starts MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above it in the task, and finishes
     * this one. With the flag at 0, as after a normal link, the listener does nothing.
     */
    private void setupAuthListener() {
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {
                    Log.i("User", "Auth state changed");

                    // After signing in with a credential that could not be linked, restart from the main screen
                    preferences = getSharedPreferences(getPackageName(), 0);
                    // Example: linking Facebook fails, so the flag becomes 1. signInWithCredential
                    // then succeeds, this listener fires with the Facebook-backed user, and the
                    // app restarts. Had the sign-in failed, the flag would already be back at 0
                    // and nothing would happen here.
                    if (preferences.getInt("link", 0) == 1) {
                        preferences.edit().putInt("link", 0).apply();

                        preferences.edit().putInt("openProfile", 1).apply();

                        Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        finish();

                    }

                }
            }
        };
    }

    /**
     * Writes the name and PayPal email fields under SweatCoinDatabase/users/<uid> of the given
     * user, overwriting those three children. It stores the picture under a provider-specific
     * child: 1 for picture_go, 2 for picture_fb, 3 for picture_tw. Any other value of i writes no
     * picture. Each setValue runs asynchronously and its result is not checked.
     */
    public void saveUserToDatabase(FirebaseUser user, int i) {
        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference("SweatCoinDatabase").child("users").child(user.getUid());

        userRef.child("first_name").setValue(firstName);
        userRef.child("last_name").setValue(lastName);
        userRef.child("paypal_email").setValue(paypalEmail);

        // An empty picture URL leaves the existing picture child untouched, so an earlier picture
        // from the same provider stays.
        if (!pictureUrl.isEmpty()) {
            // Google Picture
            if (i == 1) {

                userRef.child("picture_go").setValue(pictureUrl);
            }

            // Facebook Picture
            else if (i == 2) {
                userRef.child("picture_fb").setValue(pictureUrl);

            }

            // Twitter Picture
            else if (i == 3) {
                userRef.child("picture_tw").setValue(pictureUrl);

            }
        }
    }

    /**
     * Asks the Twitter API for the account behind the new session, with email included. It then
     * stores the picture, email and name and runs the same link-then-fallback flow as Google and
     * Facebook, with picture key 3. If the account request fails, nothing is stored or linked and
     * no message is shown.
     */
    public void handleTwitterSession(final TwitterSession session) {
        Log.i("twitter data", session.toString());

        TwitterCore.getInstance().getApiClient().getAccountService().verifyCredentials(true, true, true)
                .enqueue(new Callback<User>() {
            @Override
            public void failure(TwitterException e) {
            }

            @Override
            public void success(Result<User> userResult) {
                pictureUrl = userResult.data.profileImageUrl;
                // Removes every "_normal" from the image URL, so .../photo_normal.jpg becomes
                // .../photo.jpg.
                pictureUrl = pictureUrl.replace("_normal", "");
                // Accessing email address
                paypalEmail = userResult.data.email;
                // Accessing name
                if (userResult.data.name.split(" ").length > 1) {
                    lastName = userResult.data.name.substring(userResult.data.name.lastIndexOf(" ") + 1);
                    firstName = userResult.data.name.substring(0 , userResult.data.name.lastIndexOf(' '));
                } else {
                    firstName = userResult.data.name;
                }

                // A Twitter credential needs both the session token and its secret; the cast
                // requires that the session holds a TwitterAuthToken.
                final AuthCredential credential = TwitterAuthProvider.getCredential(((TwitterAuthToken) session.getAuthToken()).token, ((TwitterAuthToken) session.getAuthToken()).secret);
                firebaseAuth.getCurrentUser().linkWithCredential(credential)
                        .addOnCompleteListener(ProfileActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(final Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    Log.d("twitter firebase2", "linkWithCredential:success");

                                    FirebaseUser user = task.getResult().getUser();
                                    Log.i("new user id 1", user.getUid());

                                    saveUserToDatabase(user, 3);
                                    updateConnectionButtons();

                                } else {
                                    Log.w("twitter firebase2", "linkWithCredential:failure", task.getException());
                                    preferences.edit().putInt("link", 1).apply();
                                    firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(Task<AuthResult> task) {
                                            preferences = getSharedPreferences(getPackageName(), 0);
                                            if (!task.isSuccessful()) {
                                                // Neither linked nor signed in: no restart, the profile stays as it was.
                                                preferences.edit().putInt("link", 0).apply();
                                                return;
                                            }
                                            FirebaseUser user = task.getResult().getUser();
                                            saveUserToDatabase(user, 3);
                                            Log.i("new user id 2", user.getUid());
                                        }
                                    });
                                }
                            }
                        });
            }
        });

    }

    /**
     * Picks one picture URL in the order Google, Facebook, Twitter and shows it in the round
     * profile view. It shows the empty-user drawable when all three are empty or the download
     * fails. Example: url_go "", url_fb "a", url_tw "b" loads "a". All three arguments must be
     * non-null, since each is tested with isEmpty.
     */
    public void loadProfilePicture(String url_go, String url_fb, String url_tw) {
        Log.i("im here", "load picture method");

        // onPrepareLoad does nothing, so the previous image stays visible while the new one
        // downloads.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                profileImage.setImageBitmap(bitmap);
                Log.i("im here", "loaded");
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                Log.i("bitmap failed", "error");
                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.empty_user));
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };

        // Picasso holds targets by weak reference, so keeping this one as the view's tag stops it
        // from being collected before the bitmap arrives.
        profileImage.setTag(target);


        // url_go is reused to hold the chosen URL; the final else only keeps it empty.
        if (url_go.isEmpty()) {
            if (!url_fb.isEmpty()) {
                url_go = url_fb;
            } else if (!url_tw.isEmpty()) {
                url_go = url_tw;
            } else {
                url_go = "";
            }
        }

        Log.i("path", url_go);

        // Picasso does not accept an empty path
        if (url_go.isEmpty()) {
            profileImage.setImageDrawable(getResources().getDrawable(R.drawable.empty_user));
        } else {
            Picasso.with(this)
                    .load(url_go)
                    .into(target);
        }


    }

    /**
     * Asks for confirmation before detaching Twitter. On confirm it unlinks the twitter.com
     * provider from the Firebase user. Only if that succeeds does it repaint the tiles, clear the
     * local Twitter session and blank picture_tw; through the picture listener, the blanked entry
     * makes loadProfilePicture fall back to another picture. Choosing no just closes the dialog.
     */
    public void showTwitterLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.MyDialogTheme);
        builder.setTitle(getResources().getString(R.string.confirmation));
        builder.setMessage(getResources().getString(R.string.logout_desc));
        builder.setPositiveButton(getResources().getString(R.string.logout), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {

                FirebaseAuth.getInstance().getCurrentUser().unlink("twitter.com")
                        .addOnCompleteListener(ProfileActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    updateConnectionButtons();
                                    TwitterCore.getInstance().getSessionManager().clearActiveSession();

                                    FirebaseDatabase.getInstance().getReference("SweatCoinDatabase").child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("picture_tw").setValue("");

                                }
                            }
                        });
            }
        });
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must choose one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();



        // getButton returns the buttons only after show(), so the colors are applied afterwards.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                getResources().getColor(R.color.colorPrimaryDark));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                getResources().getColor(R.color.colorPrimary));

    }

    /**
     * Attaches a persistent listener to the user's node. It runs once with the current data and
     * again on every change, so each saved or blanked picture child reloads the profile image.
     * Database errors passed to onCancelled are ignored.
     */
    public void loadPictureFromDatabase() {

        userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                UserInfo user = dataSnapshot.getValue(UserInfo.class);

                loadProfilePicture(user.getPicture_go(), user.getPicture_fb(), user.getPicture_tw());

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


    }

    /**
     * Another persistent listener on the node, filling both the edit fields and the header texts.
     * Because it fires on every change, a provider link that rewrites the names also replaces
     * whatever is being typed in the form.
     */
    public void loadProfileFromDatabase() {

        userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                UserInfo user = dataSnapshot.getValue(UserInfo.class);

                firstNameEdit.setText(user.getFirst_name());
                lastNameEdit.setText(user.getLast_name());
                paypalEmailEdit.setText(user.getPaypal_email());
                firstNameText.setText(user.getFirst_name());
                lastNameText.setText(user.getLast_name());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * True when the current user's provider ids contain "twitter.com". It scans the whole list,
     * unlike isGoogleConnected, which gives the same answer. It also refreshes the firebaseAuth
     * and firebaseUser fields.
     */
    public boolean isTwitterConnected() {
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
        boolean isTWConnected = false;
        for (int i = 0; i < firebaseUser.getProviders().size(); i++) {
            if (firebaseUser.getProviders().get(i).equals("twitter.com")) {
                isTWConnected = true;
            }
        }
        return isTWConnected;
    }

    /**
     * Routes the results of the sign-in screens. The Google request code goes to
     * handleSignInResult, and every other result goes to the SDK chosen by pendingProvider.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult", "onActivityResult inside fragment: ");
        Log.i("requestCode", String.valueOf(requestCode));

        if (requestCode == googleSignInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            Log.i("Google", "onActivityResult: ");
            handleSignInResult(result);
        } else {
            if (pendingProvider == 1) {
                twitterLoginButton.onActivityResult(requestCode, resultCode, data);
            } else if (pendingProvider == 2) {
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
            Log.i("Facebook", "onActivityResult: ");
        }



    }

    /**
     * Sets up the screen in a fixed order. The preferences and current user come first, because
     * userRef needs the uid. The views come next, because updateConnectionButtons and the
     * listeners write into them. Then the three provider SDKs and tile clicks are set up, and last
     * come the ad, the two database listeners and the auth listener that onStart registers.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        preferences = getSharedPreferences(getPackageName(), 0);

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();

        userRef = FirebaseDatabase.getInstance().getReference("SweatCoinDatabase").child("users").child(firebaseUser.getUid());

        firstNameEdit = (EditText) findViewById(R.id.firstnameET);
        lastNameEdit = (EditText) findViewById(R.id.lastnameET);
        paypalEmailEdit = (EditText) findViewById(R.id.paypalEmailET);
        saveButton = (Button) findViewById(R.id.saveButton);
        firstNameText = (TextView) findViewById(R.id.firstnameTV);
        lastNameText = (TextView) findViewById(R.id.lastnameTV);

        returnImage = (ImageView) findViewById(R.id.returnIV);
        facebookLayout = (RelativeLayout) findViewById(R.id.facebookRL);
        twitterLayout = (RelativeLayout) findViewById(R.id.twitterRL);
        googleLayout = (RelativeLayout) findViewById(R.id.googleRL);
        googleStatusText = (TextView) findViewById(R.id.googleTV);
        twitterStatusText = (TextView) findViewById(R.id.twitterTV);
        facebookStatusText = (TextView) findViewById(R.id.facebookTV);
        facebookLoginButton = (LoginButton) findViewById(R.id.facebookloginButton);
        profileImage = (CircularImageView) findViewById(R.id.profilePicture);


        twitterLoginButton = (TwitterLoginButton) findViewById(R.id.twitterloginButton);


        // Runs once the views exist, so the tiles show the linked providers before any tap.
        updateConnectionButtons();

        // Facebook Login
        facebookLoginButton.setReadPermissions("email");
        // The callback manager gets Facebook login results from onActivityResult when
        // pendingProvider is 2; only the "email" read permission is requested.
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookLoginButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.i("facebook", "success" + loginResult.toString());
                Log.i("accessToken", loginResult.getAccessToken().getToken());

                // After a Facebook login, a Graph "me" request fetches the id, names and email.
                // The Firebase link starts only after these parse, so the profile fields are set
                // first.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {

                            try {
                                Log.i("Facebook request", object.toString());
                                // getString throws JSONException when a field is missing, for
                                // example when no email comes back. The catch then only prints the
                                // trace, so nothing is linked while the Facebook login itself
                                // remains.
                                paypalEmail = object.getString("email");
                                firstName = object.getString("first_name");
                                lastName = object.getString("last_name");
                                // Picture URL built from the Facebook user id, requesting a large
                                // 1000 by 1000 image.
                                pictureUrl = "http://graph.facebook.com/" + object.getString("id") + "/picture?type=large&width=1000&height=1000";

                                String token = loginResult.getAccessToken().getToken();
                                handleFacebookAccessToken(token);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // No user data came back, so the Facebook session is dropped and the
                            // next tap starts a fresh login.
                            LoginManager.getInstance().logOut();
                            Toast.makeText(ProfileActivity.this, "An error occured, please try again!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                Bundle parameters = new Bundle();
                // These are exactly the keys read in the callback above; the id feeds the picture
                // URL.
                parameters.putString("fields", "id, first_name, last_name, email");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Log.i("facebook", "cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.i("facebook", "error");
            }
        });
        // Facebook Login

        // Google Login
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.web_client_id))
                .requestEmail()
                .build();

        // firebaseAuthWithGoogle exchanges the ID token requested with the web client id, and the
        // email request is what fills getEmail in handleSignInResult.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // Google Login

        // Twitter Login
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            // Twitter login results reach this callback through
            // twitterLoginButton.onActivityResult when pendingProvider is 1; a failure is only
            // logged.
            @Override
            public void failure(TwitterException exception) {
                Log.i("Twitter", "failure");
            }

            @Override
            public void success(Result<TwitterSession> result) {
                Log.i("Twitter", "success");

                handleTwitterSession(result.data);
            }
        });
        // Twitter Login


        googleLayout.setOnClickListener(new View.OnClickListener() {
            // Each tile offers unlinking when its provider is linked and sign-in otherwise. Google
            // starts its own intent with googleSignInRequestCode. Facebook and Twitter set
            // pendingProvider and then click their SDK login buttons.
            public void onClick(View v) {

                if (isGoogleConnected()) {
                    showGoogleLogoutDialog();

                } else {

                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    startActivityForResult(signInIntent, googleSignInRequestCode);
                }

            }
        });

        facebookLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (isFacebookConnected()) {

                    showFacebookLogoutDialog();


                } else {
                    // Set before the click so the later activity result goes to the Facebook
                    // callback manager.
                    pendingProvider = 2;
                    facebookLoginButton.performClick();
                }

            }
        });


        twitterLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                if (isTwitterConnected()) {

                    showTwitterLogoutDialog();


                } else {
                    // Set before the click so the later activity result goes to the Twitter login
                    // button.
                    pendingProvider = 1;

                    twitterLoginButton.performClick();


                }

            }
        });


        returnImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Writes the three form values directly to the user's node. The toast appears at
                // once, without waiting for the writes to finish, and the profile listener then
                // echoes the saved values into the form and header.
                userRef.child("first_name").setValue(firstNameEdit.getText().toString());
                userRef.child("last_name").setValue(lastNameEdit.getText().toString());
                userRef.child("paypal_email").setValue(paypalEmailEdit.getText().toString());

                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
            }
        });

        loadAd();
        loadProfileFromDatabase();

        setupAuthListener();
        loadPictureFromDatabase();

    }

    protected void onStart() {
        super.onStart();
        // onCreate builds authListener before onStart runs, so it is set when registered here.
        FirebaseAuth.getInstance().addAuthStateListener(authListener);

    }

    protected void onStop() {
        super.onStop();
        // The listener is detached while stopped. Firebase calls a listener once when it is added,
        // so a "link" flag still set at that point is handled on the next onStart.
        FirebaseAuth.getInstance().removeAuthStateListener(authListener);

    }

    /**
     * Stops at the first "google.com" entry; it also refreshes the firebaseAuth and firebaseUser
     * fields.
     */
    public boolean isGoogleConnected() {
        boolean isGoogleConnected = false;
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();

        for (int i = 0; i < firebaseUser.getProviders().size(); i++) {
            if (firebaseUser.getProviders().get(i).equals("google.com")) {

                isGoogleConnected = true;
                break;
            }
        }
        return isGoogleConnected;
    }

    /**
     * Scans the current user's provider ids for "facebook.com" and refreshes the same two fields.
     */
    public boolean isFacebookConnected() {
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();

        boolean isFBConnected = false;
        for (int i = 0; i < firebaseUser.getProviders().size(); i++) {
            if (firebaseUser.getProviders().get(i).equals("facebook.com")) {

                isFBConnected = true;
            }
        }
        return isFBConnected;
    }

    /**
     * Same confirmation flow as the Twitter dialog, for google.com. After a successful unlink it
     * signs the Google client out, disconnects and reconnects it, but only while the client is
     * connected, and then blanks picture_go.
     */
    public void showGoogleLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.MyDialogTheme);
        builder.setTitle(getResources().getString(R.string.confirmation));
        builder.setMessage(getResources().getString(R.string.logout_desc));
        builder.setPositiveButton(getResources().getString(R.string.logout), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {

                FirebaseAuth.getInstance().getCurrentUser().unlink("google.com")
                        .addOnCompleteListener(ProfileActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    updateConnectionButtons();
                                    if (googleApiClient.isConnected()) {
                                        Auth.GoogleSignInApi.signOut(googleApiClient);
                                        googleApiClient.disconnect();
                                        googleApiClient.connect();
                                    }

                                    // Blanking picture_go makes the picture listener fall back to
                                    // the Facebook or Twitter picture, or to the empty-user
                                    // drawable.
                                    FirebaseDatabase.getInstance().getReference("SweatCoinDatabase").child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("picture_go").setValue("");
                                }
                            }
                        });
            }
        });
        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();



        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                getResources().getColor(R.color.colorPrimaryDark));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                getResources().getColor(R.color.colorPrimary));

    }

    /**
     * Facebook variant of the same dialog. After unlinking facebook.com it logs out of the
     * Facebook SDK only when that SDK still holds an access token, then blanks picture_fb.
     */
    public void showFacebookLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.MyDialogTheme);
        builder.setTitle(getResources().getString(R.string.confirmation));
        builder.setMessage(getResources().getString(R.string.logout_desc));
        builder.setPositiveButton(getResources().getString(R.string.logout), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {

                FirebaseAuth.getInstance().getCurrentUser().unlink("facebook.com")
                        .addOnCompleteListener(ProfileActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    updateConnectionButtons();
                                    if (isFacebookLoggedIn()) {
                                        LoginManager.getInstance().logOut();
                                    }

                                    FirebaseDatabase.getInstance().getReference("SweatCoinDatabase").child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("picture_fb").setValue("");
                                }
                            }
                        });
            }
        });
        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();



        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                getResources().getColor(R.color.colorPrimaryDark));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                getResources().getColor(R.color.colorPrimary));

    }

    /**
     * Repaints all three tiles from the current user's provider ids. A provider found in the list
     * gets the connected drawable and text. After the scan, each provider not found is reset to
     * its own drawable and connect text. Example: providers [google.com, twitter.com] mark Google
     * and Twitter connected and reset Facebook.
     */
    public void updateConnectionButtons() {
        boolean isGoogleConnected = false;
        boolean isFBConnected = false;
        boolean isTWConnected = false;
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
        Log.i("providers", firebaseUser.getProviders().toString());

        for (int i = 0; i < firebaseUser.getProviders().size(); i++) {
            if (firebaseUser.getProviders().get(i).equals("google.com")) {
                googleLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.connected_drawable));
                googleStatusText.setText(getResources().getString(R.string.connected));
                isGoogleConnected = true;

            } else if (firebaseUser.getProviders().get(i).equals("facebook.com")) {
                facebookLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.connected_drawable));
                facebookStatusText.setText(getResources().getString(R.string.connected));
                isFBConnected = true;
            } else if (firebaseUser.getProviders().get(i).equals("twitter.com")) {
                twitterLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.connected_drawable));
                twitterStatusText.setText(getResources().getString(R.string.connected));
                isTWConnected = true;
            }

        }

        // Resetting after the loop, rather than inside it, handles the providers in any order and
        // reverts a tile after its provider is unlinked.
        if (!isGoogleConnected) {
            googleLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.google_drawable));
            googleStatusText.setText(getResources().getString(R.string.connect_google));
        }

        if (!isFBConnected) {
            facebookLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.facebook_drawable));
            facebookStatusText.setText(getResources().getString(R.string.connect_facebook));
        }

        if (!isTWConnected) {
            twitterLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.twitter_drawable));
            twitterStatusText.setText(getResources().getString(R.string.connect_twitter));
        }

    }

    /**
     * True while the Facebook SDK holds a current access token, whether or not Facebook is linked
     * in Firebase.
     */
    public boolean isFacebookLoggedIn() {
        return (AccessToken.getCurrentAccessToken() != null);
    }

    /**
     * Loads a banner into the layout's adView using a default request.
     */
    public void loadAd() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
