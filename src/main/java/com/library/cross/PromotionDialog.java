/*
 * Shows a full-screen dialog that promotes other apps, built from a list fetched through
 * APIServer, and counts the dialog's views and clicks. The constructor starts the fetch with this
 * object as the handler, and onResponse drops apps already installed, marks the list as loaded and
 * serves a show that was asked for too early. showPromotion builds the layout for the promotion at
 * index and loads its background with Picasso. Only when the image arrives does showDialog show
 * the dialog, count a view and advance index. The timer methods repeat showPromotion every 90
 * seconds.
 */
package com.library.cross;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class PromotionDialog implements APIServer.ResponseHandler
{
    Context context;
    APIServer server;

    /**
     * Rebuilt by each showPromotion; its tag holds the image target of the current build.
     */
    RelativeLayout layout;
    String backgroundUrl = "";

    String promotedPackage = "";

    /**
     * Set once a list has parsed; each later response replaces the list.
     */
    boolean loaded = false;

    JSONArray promotions = new JSONArray();

    Activity activity;

    int promotionId;

    /**
     * Position of the next promotion to show; showDialog advances it, and showPromotion wraps it
     * back to 0.
     */
    int index = 0;

    /**
     * Set when a show cannot be served yet; onResponse serves it after the next successful parse.
     */
    boolean pendingShow = false;

    ImageView checkButton;
    ImageView closeButton;
    Button installButton;

    /**
     * Time left on the repeat timer in ms. onTick keeps it current so that a rebuilt timer resumes
     * where the cancelled one stopped, and onFinish resets it to 90000.
     */
    long timeoutMillis = 90000;

    boolean timerRunning = false;

    CountDownTimer timer;

    /**
     * Asks the package manager for the package; only a NameNotFoundException from that lookup
     * gives false.
     */
    private boolean isPackageInstalled( String packagename, PackageManager packageManager )
    {
        boolean found = true;

        try
        {
            packageManager.getPackageInfo( packagename, 0 );
        }
        catch( PackageManager.NameNotFoundException e )
        {
            found = false;
        }
        return found;
    }

    /**
     * Keeps, in order, the promotions whose app_promoted.packageName is not installed on this
     * device. Example: [A installed, B not installed] gives [B]. An entry that lacks those keys
     * throws JSONException inside the loop and is left out.
     */
    public JSONArray filterInstalled( JSONArray promos )
    {
        JSONArray filtered = new JSONArray();

        for( int i = 0; i < promos.length(); i++ )
        {
            try
            {
                if( ! isPackageInstalled( promos.getJSONObject( i ).getJSONObject( "app_promoted" ).getString( "packageName" ), context.getPackageManager() ) )
                    filtered.put( promos.getJSONObject( i ) );
            }
            catch( JSONException e )
            {
                // ignore errors
            }
        }

        return filtered;
    }

    public void loadPromotions()
    {
        server.fetchPromotions();
    }

    /**
     * Only stores the activity; a deferred show uses the stored activity later in onResponse.
     */
    public void setActivity( Activity a )
    {
        activity = a;
    }

    /**
     * Must follow showPromotion, which sets the layout, buttons, promotedPackage and promotionId
     * that this wiring uses. Any exception in here is caught and ignored.
     */
    public void showDialog( final AlertDialog.Builder builder )
    {
        try
        {
            final AlertDialog dialog = builder.create();
            // The buttons keep this promotion: a later showPromotion overwrites the fields.
            final String shownPackage = promotedPackage;
            final int shownId = promotionId;
            // Window features must be requested before show(), because show() installs the
            // content.
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            dialog.show();

            // The layout is attached to the dialog's views only after show(), so its grandparent's
            // padding can be cleared only at this point.
            if( layout != null && layout.getParent() != null )
                ( ( ViewGroup ) layout.getParent().getParent() ).setPadding( 0, 0, 0, 0 );

            // The index moves on only when a dialog really shows, so a promotion whose image never
            // loads is tried again next time.
            index++;

            server.incrementViews( promotionId );

            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            // Copies the current window attributes and changes only width and height, so the
            // dialog fills the screen.
            wlp.copyFrom( dialog.getWindow().getAttributes() );
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

            dialog.getWindow().setAttributes( wlp );

            closeButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    dialog.cancel();
                }
            } );

            checkButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    try
                    {
                        // The market link for the store app is tried first, and the web store page
                        // opens when no activity handles it. NEW_TASK lets the start work from a
                        // context that is not an activity.
                        Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + shownPackage ) );
                        i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        context.startActivity( i );
                    }
                    catch( ActivityNotFoundException exception )
                    {
                        Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( "https://play.google.com/store/apps/details?id=" + shownPackage ) );
                        i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        context.startActivity( i );
                    }

                    // The click is counted for the promotion this dialog shows, and then the
                    // dialog closes.
                    server.incrementClicks( shownId );

                    dialog.cancel();
                }
            } );

            installButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    try
                    {
                        Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + shownPackage ) );
                        i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        context.startActivity( i );
                    }
                    catch( ActivityNotFoundException exception )
                    {
                        Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( "https://play.google.com/store/apps/details?id=" + shownPackage ) );
                        i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        context.startActivity( i );
                    }

                    server.incrementClicks( shownId );

                    dialog.cancel();
                }
            } );

            // A tap anywhere on the background acts the same as the check and install controls.
            layout.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    try
                    {
                        Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + shownPackage ) );
                        i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        context.startActivity( i );
                    }
                    catch( ActivityNotFoundException exception )
                    {
                        Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( "https://play.google.com/store/apps/details?id=" + shownPackage ) );
                        i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        context.startActivity( i );
                    }

                    server.incrementClicks( shownId );

                    dialog.cancel();
                }
            } );

        }
        catch( Exception e )
        {

        }
    }

    @Override
    public void onResponse( Response response )
    {

        // Reads the raw body bytes the same way APIServer does, so the cast expects a byte-array
        // body.
        String output = new String( ( ( TypedByteArray ) response.getBody() ).getBytes() );


        try
        {
            // On a parse error the old list, the loaded flag and the pending show all stay as they
            // were.
            promotions = filterInstalled( new JSONArray( output ) );

            loaded = true;

            // A deferred show is cleared and served once; showPromotion defers it again if it
            // still cannot show.
            if( pendingShow )
            {
                pendingShow = false;

                showPromotion( activity );
            }

        }
        catch( JSONException e )
        {
            e.printStackTrace();
        }

    }

    public void cancelTimer()
    {
        // timer is null until createTimer has run, so call this only after startTimer. Cancelling
        // leaves timeoutMillis at the value of the last tick.
        timer.cancel();

        timerRunning = false;
    }

    public void showPromotion( Activity act )
    {
        try
        {
            activity = act;

            // A finishing activity or an empty list defers the show. An empty list after a load,
            // for example when every promoted app is installed, waits for a later response.
            if( activity.isFinishing() || promotions.length() <= 0 )
            {
                pendingShow = true;
                return;
            }

            if( loaded )
            {
                try
                {
                    // Wraps the rotation: with 3 promotions, an index of 3 goes back to 0.
                    if( index >= promotions.length() )
                        index = 0;

                    backgroundUrl = promotions.getJSONObject( index ).getJSONObject( "app_promoted" ).getString( "path_background" );

                    promotedPackage = promotions.getJSONObject( index ).getJSONObject( "app_promoted" ).getString( "packageName" );

                    // A missing key stops the reading here, and the fields not yet reached keep
                    // the previous promotion's values.
                    promotionId = promotions.getJSONObject( index ).getInt( "id" );
                }
                catch( JSONException e )
                {
                    e.printStackTrace();
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder( activity, R.style.Theme_Dialog );
                // Back cannot dismiss the dialog; only the close, check or install controls or a
                // tap on the layout close it.
                builder.setCancelable( false );

                // Sets 25 dp for the icons and 10 dp for the border, converted to pixels by
                // density: at density 2.0 these are 50 px and 20 px.
                int width = ( int ) ( 25 * context.getResources().getDisplayMetrics().density );
                int height = ( int ) ( 25 * context.getResources().getDisplayMetrics().density );

                int borderWidth = ( int ) ( 10 * context.getResources().getDisplayMetrics().density );

                layout = new RelativeLayout( context );
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
                lp.setMargins( 0, 0, 0, 0 );
                layout.setLayoutParams( lp );
                layout.setPadding( borderWidth, borderWidth, borderWidth, borderWidth );

                // The dialog is shown only from onBitmapLoaded; onBitmapFailed and onPrepareLoad
                // do nothing, so when the image fails nothing is shown.
                final Target target = new Target()
                {
                    @Override
                    public void onBitmapLoaded( final Bitmap bitmap, Picasso.LoadedFrom from )
                    {
                        // A later showPromotion has built a newer layout, which shows instead.
                        if( layout.getTag() != this )
                            return;

                        final BitmapDrawable ob = new BitmapDrawable( context.getResources(), bitmap );

                        layout.setBackgroundDrawable( ob );

                        try
                        {
                            showDialog( builder );
                        }
                        catch( Exception e )
                        {

                        }
                    }

                    @Override
                    public void onBitmapFailed( final Drawable errorDrawable )
                    {

                    }

                    @Override
                    public void onPrepareLoad( final Drawable placeHolderDrawable )
                    {

                    }
                };

                closeButton = new ImageView( context );
                closeButton.setImageDrawable( context.getResources().getDrawable( R.drawable.cancel ) );
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams( width, height );
                p.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
                p.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
                closeButton.setLayoutParams( p );
                // The id lets the install button be placed above the close icon.
                closeButton.setId( R.id.close_id );

                checkButton = new ImageView( context );
                checkButton.setImageDrawable( context.getResources().getDrawable( R.drawable.checked ) );
                p = new RelativeLayout.LayoutParams( width, height );
                p.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
                p.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
                checkButton.setLayoutParams( p );

                layout.addView( closeButton );
                layout.addView( checkButton );

                installButton = new Button( context );
                installButton.setText( "INSTALL NOW" );
                installButton.setTypeface( TypefaceUtils.load( context.getAssets(), "Roboto-Bold.ttf" ) );
                installButton.setTextColor( Color.WHITE );
                installButton.setTextSize( 22 );
                p = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
                p.addRule( RelativeLayout.ABOVE, closeButton.getId() );
                p.addRule( RelativeLayout.CENTER_HORIZONTAL );
                installButton.setGravity( Gravity.CENTER );
                installButton.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.install_button_drawable ) );
                // Insets the install button by one icon width on each side and by one border width
                // from the bottom.
                p.setMargins( width, 0, width, borderWidth );
                installButton.setLayoutParams( p );

                layout.addView( installButton );

                builder.setView( layout );

                // Picasso keeps targets by weak reference, so this tag holds the target for as
                // long as the layout lives, and it also marks which layout is current.
                layout.setTag( target );

                // Picasso loads the image in the background and delivers it to the target on the
                // main thread; a bitmap already in its memory cache is delivered at once.
                Picasso.with( context ).load( backgroundUrl ).into( target );
            }
            else
            {
                pendingShow = true;
            }

        }
        catch( Exception e )
        {

        }
    }

    /**
     * Builds a countdown of timeoutMillis that ticks every second, but does not start it.
     */
    public void createTimer( final Activity act )
    {
        timer = new CountDownTimer( timeoutMillis, 1000 )
        {
            @Override
            public void onFinish()
            {
                // Shows a promotion, then starts a fresh 90-second countdown, so promotions keep
                // coming until cancelTimer is called.
                showPromotion( act );

                timer.cancel();

                timeoutMillis = 90000;

                startTimer( act );
            }

            @Override
            public void onTick( long l )
            {
                // Example: cancelled with 30000 ms left, the next startTimer counts down 30
                // seconds.
                timeoutMillis = l;
            }

        };
    }

    /**
     * Replaces timer with a new one built from timeoutMillis; the old timer is not cancelled here.
     */
    public void startTimer( final Activity act )
    {
        createTimer( act );

        timer.start();

        timerRunning = true;
    }


    public PromotionDialog( Context ctx, String baseUrl, String client_id, String client_secret, String username, String password )
    {
        context = ctx;

        // Sets the global Calligraphy default with no font path: the app sets its own default
        // after constructing this.
        CalligraphyConfig.initDefault( new CalligraphyConfig.Builder().setFontAttrId( R.attr.fontPath ).build() );

        // The server sends this app's own package name when it fetches, and it reports the fetched
        // promotions back to this object.
        server = new APIServer( context.getPackageName(), PromotionDialog.this, baseUrl, client_id, client_secret, username, password );

        // Starts the first fetch at once; a showPromotion call made before the fetch returns is
        // deferred through pendingShow.
        loadPromotions();

    }

}
